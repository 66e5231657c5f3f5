/*
 * Handles the negative button of OfflineUpdateDialogFragment. It copies the owner's record into
 * the host activity's intent under "RequestInfo" and reports RESULT_CANCELED to the owner's target
 * fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.io.Serializable;

class OfflineUpdateCancelListener implements OnClickListener {
    final OfflineUpdateDialogFragment owner;

    OfflineUpdateCancelListener(OfflineUpdateDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().getIntent().putExtra("RequestInfo", (Serializable) owner.requestInfo);
        // The activity's own intent is passed as result data, so any extras already on it reach
        // the target too.
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_CANCELED, owner.getActivity().getIntent());
    }
}
