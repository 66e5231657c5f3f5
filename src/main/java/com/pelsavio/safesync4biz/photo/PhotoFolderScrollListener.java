/*
 * Forwards vertical scroll deltas from the folder list to PhotoFolderFragment, which hides or
 * shows the action bar.
 */
package com.pelsavio.safesync4biz.photo;

import android.support.v7.widget.RecyclerView;

class PhotoFolderScrollListener extends RecyclerView.OnScrollListener {

    final PhotoFolderFragment fragment;

    PhotoFolderScrollListener(PhotoFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {

        // Nothing happens unless PhotoActivity.enableTransition is set and a child exists; a zero
        // deltaY, such as a pure horizontal scroll, is ignored.
        if (PhotoActivity.enableTransition && recyclerView.getChildCount() > 0) {
            final int offset = recyclerView.getChildAt(0).getTop();
            if (deltaY > 0) {
                fragment.hideActionBarOnScroll(deltaY, offset);
            } else if (deltaY < 0) {
                // Upward scrolls are passed as positive values so the fragment can compare them
                // against the threshold.
                fragment.showActionBarOnScroll(-deltaY, offset);
            }
        }
    }

}
