/*
 * Runs when a tab is chosen in MainActivity. It moves the pager to that position if needed,
 * notifies folder pages and hides the page's menu. It then schedules a FragmentRefreshTask that
 * hands the shared fragments list to the page after 100 ms.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.MainViewListener;
import com.pelsavio.safesync4biz.online.FolderFragment;

import java.util.ArrayList;

class TabSelectListener implements PageSelectListener {
    final MainActivity activity;
    final ArrayList fragments;

    TabSelectListener(MainActivity activity, ArrayList fragments) {
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public void onPageSelected(int position, Fragment pageFragment) {
        // Comparing first avoids setting the item the pager already shows.
        if (activity.viewPager.getCurrentItem() != position)
            activity.viewPager.setCurrentItem(position);

        if (pageFragment instanceof FolderFragment)
            ((FolderFragment) pageFragment).onTabSelected();

        if (pageFragment instanceof MainViewListener)
            ((MainViewListener)pageFragment).hideMenu();

        activity.handler.postDelayed(new FragmentRefreshTask(this, pageFragment), 100);
    }
}
