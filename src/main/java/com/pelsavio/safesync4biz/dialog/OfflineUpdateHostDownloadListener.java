/*
 * Forwards a button click on NoNetworkDialogFragment to onDownload() on the owner's listener
 * field, ignoring the dialog and button index.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class OfflineUpdateHostDownloadListener implements OnClickListener {
    final NoNetworkDialogFragment owner;

    OfflineUpdateHostDownloadListener(NoNetworkDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onDownload();
    }
}
