/*
 * Handles the Cancel button of RenameNodeDialogFragment once onStart() attaches it. It dismisses
 * the dialog and reports RESULT_CANCELED to the target fragment with the activity intent.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class RenameNodeDismissListener implements OnClickListener {
    final RenameNodeDialogFragment fragment;
    final AlertDialog dialog;

    RenameNodeDismissListener(RenameNodeDialogFragment parent, AlertDialog dialog) {
        this.fragment = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // dismiss
        dialog.dismiss();
        // Reported here because dismiss() does not trigger the fragment's onCancel().
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());
    }
}
