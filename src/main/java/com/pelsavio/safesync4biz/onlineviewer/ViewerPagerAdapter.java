/*
 * Supplies one viewer fragment per node from the list the activity owns and shrinks on deletion.
 * Because that list is shared, removing an entry and calling notifyDataSetChanged changes the page
 * count directly.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.util.ArrayList;

class ViewerPagerAdapter extends FragmentStatePagerAdapter {
    final OnlineViewerActivity activity;
    private final ArrayList nodes;

    ViewerPagerAdapter(OnlineViewerActivity onlineViewerActivity,
            FragmentManager fragmentManager, ArrayList arrayList) {
        super(fragmentManager);
        activity = onlineViewerActivity;
        nodes = arrayList;
    }

    @Override
    public Fragment getItem(int position) {
        return OnlineViewerFragment.newInstance(
                (HumyoNode) nodes.get(position));
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    // every page is recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, telling ViewPager that no existing page keeps its
        // place, so a deleted node's page cannot linger at a stale index.
        return -2;
    }
}
