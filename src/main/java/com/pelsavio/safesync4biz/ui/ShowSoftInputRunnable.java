/*
 * Opens the soft keyboard for the LoginActivity's focusedView and then clears that field, so each
 * run targets only the view that was set before it was posted.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSoftInputRunnable implements Runnable {

    final LoginActivity activity;

    ShowSoftInputRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.focusedView, 0);
        activity.focusedView = null;
    }
}
