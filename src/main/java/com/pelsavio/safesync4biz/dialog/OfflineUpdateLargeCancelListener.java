/*
 * Handles the Cancel button of OfflineUpdateLargeDialogFragment by reporting RESULT_CANCELED to
 * its target fragment. Unlike the OK path, it attaches no record to the activity intent.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class OfflineUpdateLargeCancelListener implements OnClickListener {
    final OfflineUpdateLargeDialogFragment owner;

    OfflineUpdateLargeCancelListener(OfflineUpdateLargeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_CANCELED, owner.getActivity().getIntent());
    }
}
