/*
 * Negative-button handler for the settings variant of NoNetworkDialogFragment; it calls onOpen on
 * the host's listener.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

class NoNetworkCancelListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final NoNetworkDialogFragment dialog;
    
    //===============================
    // Constructor
    //===============================
    NoNetworkCancelListener(NoNetworkDialogFragment host) {
        dialog = host;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Relies on the listener set in the fragment's onAttach.
        this.dialog.listener.onOpen();
    }
 
}
