/*
 * Handles the Close button of MessageDialogFragment by sending RESULT_OK and the activity's intent
 * to the dialog's target fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class MessageCloseListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final MessageDialogFragment dialog;
    
    //===============================
    // Constructor
    //===============================
    MessageCloseListener(MessageDialogFragment host) {
        dialog = host;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // this.dialog is required because the onClick parameter of the same name shadows the
        // field.
        this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), 
                Activity.RESULT_OK, this.dialog.getActivity().getIntent());
    }
    
}
