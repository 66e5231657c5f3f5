/*
 * Per-fragment step that TransferEventListener passes to forEachFragment for offline transfer
 * events; it updates the offline tab's badge and forwards the TransferInfo to each added fragment.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.offline.OfflineFragment;

class OfflineRefreshTask implements PageSelectListener {
    final TransferEventListener listener;
    final TransferInfo info;

    OfflineRefreshTask(TransferEventListener listener, TransferInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onPageSelected(int index, Fragment page) {
        // items not yet finished, shown as the badge of the offline tab
        int remain = info.getTotalSize() - (info.getIndex() + 1) + 1;
        boolean finish = info.isFinish();

        // The expression reduces to total minus index: with total 5 and index 2 the badge reads 3,
        // while a finished transfer clears the badge instead.
        if (page instanceof OfflineFragment) {
            if (finish) {
                listener.activity.tabBar.setTabNotifyText(page, null);
            } else {
                listener.activity.tabBar.setTabNotifyText(page, String.valueOf(remain));
            }
        }

        // Only added fragments get the event, and the cast relies on the page implementing
        // TransferCallback, the type TransferEventListener gives to forEachFragment.
        if (page.isAdded())
            ((TransferCallback) page).onTransferChanged(TransferType.Offline, info);
    }
}
