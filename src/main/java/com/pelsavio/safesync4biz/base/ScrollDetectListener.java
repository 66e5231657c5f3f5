/*
 * Forwards page events to the fragment's abstract scroll callbacks: selected to
 * onScrollPositionChanged, unselected to onScrollUp, added to onScrollDown and removed to
 * onScrollIdle. Each passes the position through unchanged.
 */
package com.pelsavio.safesync4biz.base;

import com.pelsavio.safesync4biz.widget.PageChangeListener;

class ScrollDetectListener implements PageChangeListener {
    final BaseListFragment fragment;

    ScrollDetectListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.onScrollPositionChanged(position);
    }

    @Override
    public void onPageUnselected(int position) {
        fragment.onScrollUp(position);
    }

    @Override
    public void onPageAdded(int position) {
        fragment.onScrollDown(position);
    }

    @Override
    public void onPageRemoved(int position) {
        fragment.onScrollIdle(position);
    }
}
