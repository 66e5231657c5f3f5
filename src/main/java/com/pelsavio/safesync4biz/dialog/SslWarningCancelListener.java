/*
 * Forwards the Close button of SslWarningDialogFragment to onSslCancel() on the attached listener,
 * ignoring the dialog and button index.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SslWarningCancelListener implements OnClickListener {
    final SslWarningDialogFragment owner;

    SslWarningCancelListener(SslWarningDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onSslCancel();
    }
}
