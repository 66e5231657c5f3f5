/*
 * Cancel button listener for the folder picker that forwards the click to the hosting callback's
 * onCancel.
 */
package com.pelsavio.safesync4biz.photo;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final PhotoFolderFragment fragment;

    CancelClickListener(PhotoFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.callback.onCancel();
    }
}
