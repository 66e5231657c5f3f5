/*
 * Cancel-button handler for MobileUpgradeDialogFragment that calls the host listener's onCancel,
 * the same call the fragment makes when it is cancelled.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

class MobileUpgradeCancelListener implements DialogInterface.OnClickListener {
    
    //===============================
    // Attributes
    //===============================
    final MobileUpgradeDialogFragment dialog;

    //===============================
    // Constructor
    //===============================
    MobileUpgradeCancelListener(MobileUpgradeDialogFragment dialog) {
        this.dialog = dialog;
    }
    
    //===============================
    // Override Methods
    //===============================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Depends on the listener captured in the fragment's onAttach.
        this.dialog.listener.onCancel();
    }
 
}
