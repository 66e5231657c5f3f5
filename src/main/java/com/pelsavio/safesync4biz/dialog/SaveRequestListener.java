/*
 * Button handler for a DownloadLargeDialogFragment that returns the requested node to that
 * dialog's target fragment with RESULT_OK.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.io.Serializable;

class SaveRequestListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final DownloadLargeDialogFragment host;
    final HumyoNode requestNode;
    
    //===============================
    // Constructor
    //===============================
    SaveRequestListener(DownloadLargeDialogFragment dialog, HumyoNode node) {
        host = dialog;
        requestNode = node;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The node is stored under "RequestNode" in the activity's intent before onActivityResult,
        // so the target finds it in the data it receives. The cast throws unless the node is
        // Serializable.
        host.getActivity().getIntent().putExtra("RequestNode", (Serializable) requestNode);
        host.getTargetFragment().onActivityResult(host.getTargetRequestCode(), Activity.RESULT_OK, host.getActivity().getIntent());
    }
    
}
