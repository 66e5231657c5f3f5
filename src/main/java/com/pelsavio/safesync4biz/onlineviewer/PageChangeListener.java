package com.pelsavio.safesync4biz.onlineviewer;

import android.support.v4.view.eg;

class PageChangeListener implements eg {
    final OnlineViewerActivity activity;

    PageChangeListener(OnlineViewerActivity onlineViewerActivity) {
        activity = onlineViewerActivity;
    }

    @Override
    public void a(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * Refreshes the title, name and menu for the given position. The menu is invalidated because
     * its items depend on the current node.
     */
    @Override
    public void b(int position) {
        activity.updateTitle(position);
        activity.updateViewerName(position);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void a(int state) {
    }
}
