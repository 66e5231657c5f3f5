/*
 * Turns RecyclerView scroll steps into action bar visibility changes on LocalFileFragment.
 */
package com.pelsavio.safesync4biz.local;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class LocalScrollListener extends RecyclerView.OnScrollListener {

    final LocalFileFragment activityRef;

    LocalScrollListener(final LocalFileFragment activityRef) {
        super();
        this.activityRef = activityRef;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        View firstChild = recyclerView.getChildAt(0);
        // an empty list has no child to measure
        if (firstChild == null) {
            return;
        }
        int top = firstChild.getTop();
        // A positive dy moves toward later rows and may hide the bar. A negative dy is negated so
        // that showActionBar compares a positive distance with its threshold. A dy of 0 does
        // nothing.
        if (dy > 0) {
            activityRef.hideActionBar(dy, top);
        } else if (dy < 0) {
            activityRef.showActionBar(-dy, top);
        }
    }
}
