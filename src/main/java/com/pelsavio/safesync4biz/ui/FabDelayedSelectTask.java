/*
 * Runnable that SubFabListener posts with a delay after closing the action menu; when run it
 * passes the chosen upload menu index to the fragment, which must be an OnlineListFragment.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.online.OnlineListFragment;

class FabDelayedSelectTask implements Runnable {
    final SubFabListener manager;
    final Fragment fragment;
    final int index;

    FabDelayedSelectTask(SubFabListener subFabListener, Fragment fragment, int index) {
        this.manager = subFabListener;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        ((OnlineListFragment) fragment).onUploadMenuSelected(index);
    }
}
