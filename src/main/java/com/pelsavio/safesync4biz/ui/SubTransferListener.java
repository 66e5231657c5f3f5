/*
 * Routes transfer events to SubActivity. Upload events update the upload progress bar and go on to
 * the current fragment if it implements UploadTransferListener. Offline events go only to a
 * current fragment implementing TransferCallback.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.callback.UploadTransferListener;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.model.TransferInfo;

class SubTransferListener implements com.pelsavio.safesync4biz.base.TransferListener {
    final SubActivity activity;

    SubTransferListener(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransfer(String type, TransferInfo info) {
        if (type.equals(TransferManager.uploadAction)) {
            // The bar is updated before the fragment check, so it moves even when the current
            // fragment does not handle uploads; other type strings are ignored.
            activity.uploadProgressLayout.updateProgress(info);

            Fragment fragment = activity.getCurrentFragment();
            if (fragment != null && fragment instanceof UploadTransferListener) {
                ((UploadTransferListener) fragment).onTransferChanged(TransferType.Upload, info);
            }
        } else if (type.equals(TransferManager.offlineAction)) {
            Fragment fragment = activity.getCurrentFragment();
            if (fragment != null && fragment instanceof TransferCallback) {
                ((TransferCallback) fragment).onTransferChanged(TransferType.Offline, info);
            }
        }
    }
}
