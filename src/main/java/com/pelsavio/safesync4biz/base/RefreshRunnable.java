/*
 * Enables pull-to-refresh only while the list's first child sits at or below contentHeight, the
 * full header stack, and disables it otherwise; when constructed with false, it disables it. The
 * layout is touched only on a real change, after which the spinner offset is recomputed.
 */
package com.pelsavio.safesync4biz.base;

class RefreshRunnable implements Runnable {
    final BaseListFragment fragment;
    final boolean enabled;

    RefreshRunnable(BaseListFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        boolean newState = enabled;
        if (enabled && fragment.recyclerView !=null && fragment.recyclerView.getChildAt(0)!=null) {
            newState = fragment.recyclerView.getChildAt(0).getTop() >= fragment.contentHeight;
        }

        if (fragment.getSwipeRefreshLayout().isEnabled() && !newState ||
                !fragment.getSwipeRefreshLayout().isEnabled() && newState) {
            fragment.getSwipeRefreshLayout().setEnabled(newState);
            fragment.updateRefreshLayout();
        }
    }
}
