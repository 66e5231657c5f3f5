package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

/**
 * Does nothing. onStart() replaces the Cancel button's handler with CreateFolderDismissListener.
 */
class CreateFolderCancelNoopListener implements DialogInterface.OnClickListener {
    CreateFolderCancelNoopListener(CreateFolderDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
    }

    private final CreateFolderDialogFragment fragment;
}
