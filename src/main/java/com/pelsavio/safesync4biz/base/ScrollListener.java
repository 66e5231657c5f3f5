/*
 * Reacts to each scroll of the list, but only while headers exist and overlay mode is off. When
 * the subclass asks for sync, a downward move (positive dy) hides headers and an upward one shows
 * them, passing the distance as a positive number along with the first child's top. The refresh
 * state is re-evaluated after every such scroll, with or without sync.
 */
package com.pelsavio.safesync4biz.base;

import android.support.v7.widget.RecyclerView;

class ScrollListener extends RecyclerView.OnScrollListener {
    final BaseListFragment fragment;

    ScrollListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!fragment.isOverlayMode() && fragment.itemViews.size() != 0) {
            if (fragment.shouldSyncScroll()) {
                int firstItemTop = recyclerView.getChildAt(0).getTop();
                if (dy > 0) {
                    fragment.hideScrolledItems(dy, firstItemTop);
                } else if (dy < 0) {
                    fragment.showScrolledItems(-dy, firstItemTop);
                }
            }
            fragment.postRefreshState(true);
        }
    }
}
