/*
 * Cancel-button handler that reports RESULT_CANCELED to the dialog's target fragment, under the
 * dialog's request code, with the host activity's intent as the data.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class DeleteNodeCancelListener implements DialogInterface.OnClickListener {
    final DeleteNodeDialogFragment fragment;
    
    DeleteNodeCancelListener(DeleteNodeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());
    }
}
