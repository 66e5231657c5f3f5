/*
 * Runnable that TabSelectListener posts 100 ms after a tab is chosen; it hands that listener's
 * fragments list to the selected fragment, which must implement ListCallback.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.ListCallback;

class FragmentRefreshTask implements Runnable {
    final TabSelectListener selector;
    final Fragment fragment;

    FragmentRefreshTask(TabSelectListener selector, Fragment fragment) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((ListCallback)fragment).onListReady(selector.fragments);
    }
}
