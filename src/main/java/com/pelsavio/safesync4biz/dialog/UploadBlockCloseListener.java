/*
 * Close button handler for UploadBlockDialogFragment: reports RESULT_OK to the target fragment
 * under its request code, with the host activity's own intent as the result data.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class UploadBlockCloseListener implements DialogInterface.OnClickListener {
    UploadBlockCloseListener(UploadBlockDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, dialog.getActivity().getIntent());
    }

    private final UploadBlockDialogFragment dialog;
}
