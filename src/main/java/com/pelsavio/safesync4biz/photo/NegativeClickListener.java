/*
 * Upload screen cancel button: it empties the pending upload registry and then tells the host the
 * file list was cancelled.
 */
package com.pelsavio.safesync4biz.photo;

import android.view.View;

import com.pelsavio.safesync4biz.info.SyncItemRegistry;

class NegativeClickListener implements View.OnClickListener {

    final PhotoFileFragment fragment;

    NegativeClickListener(PhotoFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // Clearing the registry first means no queued items survive when the host reacts to the
        // cancel.
        SyncItemRegistry.clear();
        fragment.callback.onFileListCancel();
    }
}
