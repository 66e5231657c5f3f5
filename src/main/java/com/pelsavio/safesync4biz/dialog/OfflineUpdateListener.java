/*
 * Host callbacks for download, open and dismiss, plus a message string and an availability check.
 */
package com.pelsavio.safesync4biz.dialog;

public interface OfflineUpdateListener {
    void onDownload();
    void onOpen();
    void onDismiss();
    String getNoNetworkMessage();
    boolean isAvailable();
}
