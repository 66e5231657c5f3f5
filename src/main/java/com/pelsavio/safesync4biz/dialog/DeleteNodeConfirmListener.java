/*
 * Confirm-button handler that stores the node under "RequestNode" in the host activity's intent
 * and then delivers RESULT_OK with that intent to the target fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.io.Serializable;

class DeleteNodeConfirmListener implements DialogInterface.OnClickListener {
    final DeleteNodeDialogFragment fragment;
    final HumyoNode node;
    
    DeleteNodeConfirmListener(DeleteNodeDialogFragment fragment, HumyoNode node) {
        this.fragment = fragment;
        this.node = node;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {       
        // The extra is written onto the activity's own intent, so it stays there after this call.
        fragment.getActivity().getIntent().putExtra("RequestNode", (Serializable) node);
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent());
    }
}
