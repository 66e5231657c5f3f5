/*
 * Handles the Download button of OfflineUpdateDialogFragment. It puts the owner's record into the
 * activity intent under "RequestInfo" and reports RESULT_OK to the owner's target fragment with
 * the target request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.io.Serializable;

class OfflineUpdateDownloadListener implements OnClickListener {
    final OfflineUpdateDialogFragment owner;

    OfflineUpdateDownloadListener(OfflineUpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reads owner.requestInfo at click time. It stays null until onCreateDialog() has run on the
        // owner.
        owner.getActivity().getIntent().putExtra("RequestInfo", (Serializable) owner.requestInfo);
        // The target can tell this from the cancel paths only by the result code, because the
        // extras are the same.
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, owner.getActivity().getIntent());
    }
}
