/*
 * Forwards a button click on ConfirmDialogFragment to onPositionSelected() on the owner's
 * listener, passing the owner's confirmId.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SubmitListener implements OnClickListener {
    final ConfirmDialogFragment owner;

    SubmitListener(ConfirmDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onPositionSelected(owner.confirmId);
    }
}
