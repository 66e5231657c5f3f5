/*
 * Fans transfer events out to MainActivity's fragments. Upload events refresh the progress bar
 * when the current page handles uploads, and reach every UploadTransferListener fragment through
 * UploadRefreshTask. Offline events reach each TransferCallback fragment through
 * OfflineRefreshTask.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.callback.UploadTransferListener;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.model.TransferInfo;

class TransferEventListener implements com.pelsavio.safesync4biz.base.TransferListener {
    final MainActivity activity;

    TransferEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransfer(String type, TransferInfo info) {
        if (type.equals(TransferManager.uploadAction)) {
            // Only the page the pager currently shows decides whether the progress bar is updated.
            Fragment current = activity.getFragment(activity.viewPager.getCurrentItem());
            if (current != null && current instanceof UploadTransferListener) {
                activity.uploadProgress.updateProgress(info);
            }
            activity.forEachFragment(UploadTransferListener.class, new UploadRefreshTask(this, info));
        } else if (type.equals(TransferManager.offlineAction)) {
            activity.forEachFragment(TransferCallback.class, new OfflineRefreshTask(this, info));
        }
    }
}
