/*
 * Handles the Yes button of PreviewFailDialogFragment. It puts the node into the activity intent
 * and reports RESULT_OK to the owner's target fragment with the owner's target request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.io.Serializable;

class PreviewFailYesListener implements OnClickListener {
    final PreviewFailDialogFragment owner;
    /**
     * Set once in the constructor from the node read in onCreateDialog().
     */
    final HumyoNode node;

    PreviewFailYesListener(PreviewFailDialogFragment owner, HumyoNode node) {
        this.owner = owner;
        this.node = node;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Puts back the same node read in onCreateDialog(), under the key "RequestNode".
        owner.getActivity().getIntent().putExtra("RequestNode", (Serializable) node);
        owner.getTargetFragment().onActivityResult(owner.getTargetRequestCode(), Activity.RESULT_OK, owner.getActivity().getIntent());
    }
}
