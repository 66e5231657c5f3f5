/*
 * Keeps the activity's header in step with the pager. Each newly selected page updates the title
 * counter and file name, and invalidates the options menu so it is rebuilt for that page's node.
 * Scroll callbacks are ignored.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final OnlineViewerActivity activity;

    PageChangeListener(OnlineViewerActivity onlineViewerActivity) {
        activity = onlineViewerActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateTitle(position);
        activity.updateViewerName(position);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
