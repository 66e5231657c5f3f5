/*
 * Supplies the viewer pager with one ViewerFragment per record, from a list shared with the
 * activity, so getCount follows removals made there.
 */
package com.pelsavio.safesync4biz.offlineviewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;

import java.util.ArrayList;

class ViewerPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList infos;
    final OfflineViewerActivity activity;

    ViewerPagerAdapter(OfflineViewerActivity activity, FragmentManager fragmentManager, ArrayList infos) {
        super(fragmentManager);
        this.activity = activity;
        this.infos = infos;
    }

    @Override
    public Fragment getItem(int position) {
        // Each request builds a new fragment, and the record travels in that fragment's arguments.
        Fragment fragment = ViewerFragment.newInstance((OfflineFileRecord)infos.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    // pages are recreated whenever the data changes
    @Override
    public int getItemPosition(Object object) {
        // Every fragment counts as gone, so after refresh removes a record, no page stays at a
        // shifted index.
        return POSITION_NONE;
    }
}
