/*
 * Forwards a button click on NoNetworkDialogFragment to onOpen() on the owner's listener field,
 * ignoring the dialog and button index.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class OfflineUpdateHostOpenListener implements OnClickListener {
    final NoNetworkDialogFragment owner;

    OfflineUpdateHostOpenListener(NoNetworkDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onOpen();
    }
}
