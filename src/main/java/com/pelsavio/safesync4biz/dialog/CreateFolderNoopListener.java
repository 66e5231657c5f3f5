package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

/**
 * Does nothing. onStart() replaces the Create button's handler with CreateFolderValidateListener.
 */
class CreateFolderNoopListener implements DialogInterface.OnClickListener {
    CreateFolderNoopListener(CreateFolderDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
    }

    private final CreateFolderDialogFragment fragment;
}
