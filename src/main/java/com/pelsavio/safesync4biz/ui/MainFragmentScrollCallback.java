package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.MainViewListener;

/**
 * The per-page step of a sort change: each added MainViewListener page loads its items again in
 * the new order. The cast relies on the MainViewListener.class filter passed with this task.
 */
class MainFragmentScrollCallback implements PageSelectListener {
    final MainActivity activity;

    MainFragmentScrollCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position, Fragment page) {
        if (page.isAdded())
            ((MainViewListener) page).onMenuOpened();
    }
}
