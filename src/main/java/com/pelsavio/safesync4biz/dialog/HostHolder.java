/*
 * Button handler for a DownloadLargeDialogFragment that reports RESULT_CANCELED, with the
 * activity's intent, to that dialog's target fragment under its request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class HostHolder implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final DownloadLargeDialogFragment host;
    
    //===============================
    // Constructor
    //===============================
    HostHolder(DownloadLargeDialogFragment dialog) {
        host = dialog;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Adds no extras, so the target sees only the result code.
        host.getTargetFragment().onActivityResult(host.getTargetRequestCode(), Activity.RESULT_CANCELED, host.getActivity().getIntent());
    }
    
}
