package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.TransferCallback;

/**
 * Hands the extras of an offline transfer intent to each added TransferCallback page. The cast
 * relies on the TransferCallback.class filter passed with this task.
 */
class MainOfflineIntentCallback implements PageSelectListener {
    final MainActivity activity;
    final Intent intent;

    MainOfflineIntentCallback(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onPageSelected(int position, Fragment page) {
        if (page.isAdded())
            ((TransferCallback) page).onNotify(intent.getExtras());
    }
}
