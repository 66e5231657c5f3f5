/*
 * Per-fragment step that TransferEventListener passes to forEachFragment for upload events; each
 * added fragment receives the TransferInfo as an upload change.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.callback.UploadTransferListener;
import com.pelsavio.safesync4biz.model.TransferInfo;

class UploadRefreshTask implements PageSelectListener {
    final TransferEventListener listener;
    final TransferInfo info;

    UploadRefreshTask(TransferEventListener listener, TransferInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onPageSelected(int index, Fragment page) {
        // The cast relies on the fragment implementing UploadTransferListener, the type given to
        // forEachFragment.
        if (page.isAdded())
            ((UploadTransferListener) page).onTransferChanged(TransferType.Upload, info);
    }
}
