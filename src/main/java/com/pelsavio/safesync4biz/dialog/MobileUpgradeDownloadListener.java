/*
 * Download-button handler that forwards the URL captured when the dialog was built to the host's
 * onDownload.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

class MobileUpgradeDownloadListener implements DialogInterface.OnClickListener {

    final MobileUpgradeDialogFragment dialog;
    /**
     * Fixed at construction, so later changes to the dialog's arguments are not seen.
     */
    final String url;
    
    MobileUpgradeDownloadListener(MobileUpgradeDialogFragment dialog, 
            String url) {
        
        this.dialog = dialog;
        this.url = url;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.listener.onDownload(this.url);
    }
 
}
