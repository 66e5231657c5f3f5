/*
 * Handles the Cancel button of OpenLargeDialogFragment by reporting RESULT_CANCELED to the owner's
 * target fragment, with the activity intent and no node attached.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class OpenLargeCancelListener implements OnClickListener {
    final OpenLargeDialogFragment owner;

    OpenLargeCancelListener(OpenLargeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_CANCELED, owner.getActivity().getIntent());
    }
}
