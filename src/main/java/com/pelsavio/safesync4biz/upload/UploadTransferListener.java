/*
 * Forwards transfer events to the upload screen. Only events tagged with
 * TransferManager.uploadAction are passed on, and only when UploadActivity finds a fragment in its
 * upload frame. That fragment then updates its rows in handleTransferInfo.
 */
package com.pelsavio.safesync4biz.upload;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.model.TransferInfo;

class UploadTransferListener implements TransferListener {

    final UploadActivity activity;

    UploadTransferListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransfer(String tag, TransferInfo transferInfo) {
        if (tag.equals(TransferManager.uploadAction)) {
            Fragment uploadFragment = activity.onWaitingCancelled();
            // The fragment is null until its add transaction has run, so events that arrive before
            // then are dropped.
            if (uploadFragment != null) {
                ((UploadFragment)uploadFragment).handleTransferInfo(transferInfo);
            }
        }
    }
}
