package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.TransferCallback;

/**
 * The page position is unused.
 */
class FragmentRefresher implements PageSelectListener {

    final MainFragmentCallback owner;

    FragmentRefresher(MainFragmentCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position, Fragment fragment) {
        // Fragments failing isAdded() are skipped; the cast assumes every fragment handed in
        // implements TransferCallback.
        if (((Fragment)fragment).isAdded()) {
            ((TransferCallback)fragment).onLoaded();
        }
    }
}
