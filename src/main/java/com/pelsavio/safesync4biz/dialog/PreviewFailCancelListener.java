/*
 * Handles the No button of PreviewFailDialogFragment by reporting RESULT_CANCELED to the owner's
 * target fragment, with no node attached.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PreviewFailCancelListener implements OnClickListener {
    final PreviewFailDialogFragment owner;

    PreviewFailCancelListener(PreviewFailDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_CANCELED, owner.getActivity().getIntent());
    }
}
