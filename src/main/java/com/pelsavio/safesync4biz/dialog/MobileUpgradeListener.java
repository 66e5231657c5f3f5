/*
 * Host-activity callbacks for the upgrade dialog: download with a URL, or cancel.
 */
package com.pelsavio.safesync4biz.dialog;

public interface MobileUpgradeListener {

    void onDownload(String url);
    
    void onCancel();
    
}
