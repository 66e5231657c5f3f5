/*
 * Confirm-button handler that stores the OfflineFileRecord under "RequestInfo" in the host
 * activity's intent and then delivers RESULT_OK with that intent to the target fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;

import java.io.Serializable;

class DeleteOfflineConfirmListener implements DialogInterface.OnClickListener {
    final DeleteOfflineDialogFragment fragment;
    final OfflineFileRecord info;
    
    DeleteOfflineConfirmListener(DeleteOfflineDialogFragment fragment, OfflineFileRecord info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {       
        // The record is written onto the activity's own intent and stays there after this
        // callback.
        fragment.getActivity().getIntent().putExtra("RequestInfo", (Serializable) info);
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent());
    }
}
