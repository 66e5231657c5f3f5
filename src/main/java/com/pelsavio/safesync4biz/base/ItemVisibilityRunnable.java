/*
 * Runs after a data change to re-show headers that the list's first child no longer covers, then
 * re-evaluates pull-to-refresh. A header becomes visible once the first child's top is at least
 * the summed height of the headers before it: with headers of 56 and 48 pixels, a top of 60 shows
 * both, while a top of 30 shows only the first. It never hides a header, and with zero or more
 * than three headers while a child exists, it changes nothing.
 */
package com.pelsavio.safesync4biz.base;

import android.view.View;

import com.pelsavio.safesync4biz.widget.HeaderSpacingDecoration;

class ItemVisibilityRunnable implements Runnable {
    final BaseListFragment fragment;

    ItemVisibilityRunnable(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // No first child means the list has no laid-out items, so there is no position to compare
        // against; every header is then shown through updateFooterVisibility, outside overlay
        // mode.
        if (fragment.recyclerView !=null && fragment.recyclerView.getChildAt(0)!=null) {
            int size = fragment.itemViews.size();
            int itemTop = fragment.recyclerView.getChildAt(0).getTop();
            switch (size) {
                case 1:
                    if (itemTop >= 0) {
                        ((HeaderSpacingDecoration) fragment.itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                    fragment.postRefreshState(true);
                    break;
                case 2:
                    if (itemTop >= 0) {
                        ((HeaderSpacingDecoration) fragment.itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                    if (itemTop >= ((HeaderSpacingDecoration) fragment.itemViews.get(0)).getHeaderHeight()) {
                        ((HeaderSpacingDecoration) fragment.itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                    fragment.postRefreshState(true);
                    break;
                case 3:
                    if (itemTop >= 0) {
                        ((HeaderSpacingDecoration) fragment.itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                    if (itemTop >= ((HeaderSpacingDecoration) fragment.itemViews.get(0)).getHeaderHeight()) {
                        ((HeaderSpacingDecoration) fragment.itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                    int deltaHeight = ((HeaderSpacingDecoration) fragment.itemViews.get(0)).getHeaderHeight();
                    if (itemTop >= deltaHeight + ((HeaderSpacingDecoration) fragment.itemViews.get(1)).getHeaderHeight()) {
                        ((HeaderSpacingDecoration) fragment.itemViews.get(2)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                    fragment.postRefreshState(true);
                    break;
            }
        } else {
            fragment.updateFooterVisibility();
            fragment.postRefreshState(true);
        }
    }
}
