package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.MainViewListener;

/**
 * The per-page step of a view style change: each added MainViewListener page rebuilds its list.
 * The cast relies on the MainViewListener.class filter passed with this task.
 */
class MainFragmentShowCallback implements PageSelectListener {
    final MainActivity activity;

    MainFragmentShowCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position, Fragment page) {
        if (page.isAdded())
            ((MainViewListener) page).onMenuClosed();
    }
}
