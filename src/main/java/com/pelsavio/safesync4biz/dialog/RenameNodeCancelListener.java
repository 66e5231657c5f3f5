package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Empty; the Cancel click is handled by RenameNodeDismissListener, attached in onStart().
 */
class RenameNodeCancelListener implements OnClickListener {
    final RenameNodeDialogFragment owner;

    RenameNodeCancelListener(RenameNodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
