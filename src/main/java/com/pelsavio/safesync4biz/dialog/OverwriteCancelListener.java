/*
 * Cancel-button handler for DownloadOverwriteDialogFragment that reports RESULT_CANCELED, with the
 * activity's intent, to the dialog's target fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class OverwriteCancelListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final DownloadOverwriteDialogFragment dialog;
    
    //===============================
    // Constructor
    //===============================
    OverwriteCancelListener(DownloadOverwriteDialogFragment host) {
        dialog = host;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Adds no extras; the onClick parameter shadows the field, hence this.dialog.
        this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), 
                Activity.RESULT_CANCELED, this.dialog.getActivity().getIntent());
    }
    
}
