/*
 * Handles the OK button of OpenLargeDialogFragment. It puts the node it was built with into the
 * activity intent and reports RESULT_OK to the owner's target fragment with the owner's target
 * request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.io.Serializable;

class OpenLargeOkListener implements OnClickListener {
    final OpenLargeDialogFragment owner;
    /**
     * Captured when onCreateDialog() runs; a rebuilt dialog creates a new listener with a newly
     * read node.
     */
    final HumyoNode node;

    OpenLargeOkListener(OpenLargeDialogFragment owner, HumyoNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This key must match "RequestNode" as read in OpenLargeDialogFragment.onCreateDialog(), where the node
        // comes from.
        owner.getActivity().getIntent().putExtra("RequestNode", (Serializable) node);
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, owner.getActivity().getIntent());
    }
}
