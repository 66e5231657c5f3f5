package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.pelsavio.safesync.core.provider.StorageNode;

import java.io.Serializable;

class PreviewFailYesListener implements OnClickListener {
    final PreviewFailDialogFragment owner;
    final StorageNode node;

    PreviewFailYesListener(PreviewFailDialogFragment owner, StorageNode node) {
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
