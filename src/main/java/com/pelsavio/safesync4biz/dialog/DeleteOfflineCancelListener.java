/*
 * Cancel-button handler for the offline-removal dialog. It reports RESULT_CANCELED to the target
 * fragment, under the dialog's request code, with the host activity's intent as the data.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class DeleteOfflineCancelListener implements DialogInterface.OnClickListener {
    final DeleteOfflineDialogFragment fragment;
    
    DeleteOfflineCancelListener(DeleteOfflineDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());
    }
}
