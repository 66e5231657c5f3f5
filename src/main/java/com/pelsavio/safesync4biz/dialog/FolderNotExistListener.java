/*
 * Click handler for FolderNotExistDialogFragment's OK button that sends RESULT_OK to the dialog's
 * target fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class FolderNotExistListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final FolderNotExistDialogFragment dialog;
    
    //===============================
    // Constructor
    //===============================
    FolderNotExistListener(FolderNotExistDialogFragment host) {
        dialog = host;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The onClick parameter shadows the field of the same name, so this.dialog is what reaches
        // the fragment.
        this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), 
                Activity.RESULT_OK, this.dialog.getActivity().getIntent());
    }
    
}
