/*
 * Feeds MainActivity's view pager and tab bar from a list of PageInfo entries. Each position maps
 * to one entry: its FragmentInfo builds the page fragment and gives the title, and its icon
 * resource gives the tab icon.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;

import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.widget.TabIconProvider;

import java.util.ArrayList;

class MainPagerAdapter extends FragmentPagerAdapter implements TabIconProvider {
    private final Context context;
    /**
     * Raw list of PageInfo objects, stored by reference and not copied; each accessor casts its
     * element, so any other type in it throws ClassCastException.
     */
    private final ArrayList pages;

    MainPagerAdapter(Context context, FragmentManager fm, ArrayList pages) {
        super(fm);
        this.context = context;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so a
        // new instance is built from the entry's FragmentInfo.
        return FragmentInfo.getInstance(context, ((PageInfo) pages.get(position)).info);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((PageInfo) pages.get(position)).info.getTitle();
    }

    @Override
    public Drawable getTabIcon(int position) {
        return ContextCompat.getDrawable(context, ((PageInfo) pages.get(position)).iconRes);
    }
}
