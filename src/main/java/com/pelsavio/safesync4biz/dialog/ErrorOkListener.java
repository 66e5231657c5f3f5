/*
 * Close button handler for ErrorDialogFragment: notifies the host activity through the listener
 * the fragment bound in onAttach.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    ErrorOkListener(ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        fragment.errorListener.onDismissError();
    }

    private final ErrorDialogFragment fragment;
}
