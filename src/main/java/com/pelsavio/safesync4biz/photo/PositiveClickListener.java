/*
 * Upload button listener on the photo grid that hands the click to
 * PhotoFileFragment.uploadSelected.
 */
package com.pelsavio.safesync4biz.photo;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

    final PhotoFileFragment fragment;

    PositiveClickListener(PhotoFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.uploadSelected();
    }
}
