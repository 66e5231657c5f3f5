package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Empty; the Rename click is handled by RenameNodeConfirmListener, attached in onStart().
 */
class RenameNodeRenameListener implements OnClickListener {
    final RenameNodeDialogFragment owner;

    RenameNodeRenameListener(RenameNodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
