/*
 * Keeps the activity's title counter and file name label matching the page the user swipes to;
 * scroll events are ignored.
 */
package com.pelsavio.safesync4biz.offlineviewer;

import android.support.v4.view.ViewPager;

class ViewerPageListener implements ViewPager.OnPageChangeListener {

    final OfflineViewerActivity activity;

    ViewerPageListener(OfflineViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateTitle(position);
        activity.updateFileName(position);
    }
}
