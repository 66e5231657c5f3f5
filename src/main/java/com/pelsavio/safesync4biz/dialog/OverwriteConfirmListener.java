/*
 * OK-button handler for DownloadOverwriteDialogFragment that hands the requested node and download
 * path back to the target fragment with RESULT_OK.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.io.Serializable;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final DownloadOverwriteDialogFragment dialog;
    /**
     * Both values are the ones the dialog read from its arguments when it was built.
     */
    final HumyoNode requestNode;
    final String downloadPath;
    
    //===============================
    // Constructor
    //===============================
    OverwriteConfirmListener(DownloadOverwriteDialogFragment host, HumyoNode node, String path) {
        dialog = host;
        requestNode = node;
        downloadPath = path;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Results travel in the activity's own intent under the same keys the dialog's arguments
        // use. The extras are written before onActivityResult so the target can read them there.
        this.dialog.getActivity().getIntent()
        .putExtra("RequestNode", (Serializable) requestNode);
        this.dialog.getActivity().getIntent()
        .putExtra("RequestDownloadPath", downloadPath);
        this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), 
                Activity.RESULT_OK, this.dialog.getActivity().getIntent());
    }
    
}
