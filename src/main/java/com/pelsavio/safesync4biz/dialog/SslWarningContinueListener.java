/*
 * Forwards the Continue button of SslWarningDialogFragment to onSslContinue() on the attached
 * listener, ignoring the dialog and button index.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SslWarningContinueListener implements OnClickListener {
    final SslWarningDialogFragment owner;

    SslWarningContinueListener(SslWarningDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.listener.onSslContinue();
    }
}
