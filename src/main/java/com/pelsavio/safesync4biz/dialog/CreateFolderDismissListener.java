/*
 * Cancel button handler installed by CreateFolderDialogFragment.onStart. Because it replaces
 * AlertDialog's own click handling, it must dismiss the dialog itself. It then reports
 * RESULT_CANCELED to the target fragment with the host activity's intent.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

class CreateFolderDismissListener implements View.OnClickListener {
    CreateFolderDismissListener(CreateFolderDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());
    }

    private final CreateFolderDialogFragment fragment;
    private final AlertDialog dialog;
}
