package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;

import java.io.Serializable;

/**
 * Holds the record passed from onCreateDialog(), because the dialog fragment keeps no requestInfo
 * field. It is returned under the same "RequestInfo" key.
 */
class OfflineUpdateLargeOkListener implements OnClickListener {
    final OfflineUpdateLargeDialogFragment owner;
    final OfflineFileRecord requestInfo;

    OfflineUpdateLargeOkListener(OfflineUpdateLargeDialogFragment owner, OfflineFileRecord requestInfo) {
        this.owner = owner;
        this.requestInfo = requestInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getActivity().getIntent().putExtra("RequestInfo", (Serializable) requestInfo);
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, owner.getActivity().getIntent());
    }
}
