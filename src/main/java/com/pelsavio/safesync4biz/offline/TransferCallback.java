/*
 * Listener that OfflineFragment passes to SyncProvider.checkOfflineFile. Each of its three
 * callbacks forwards the result code and the entry's record to OfflineFragment.onRequestResult.
 * That method then prompts for an update, warns, or opens the file.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync.core.dispatch.TransferDispatcher;
import com.pelsavio.safesync.core.response.ProviderEntry;

class TransferCallback extends TransferDispatcher {
    final OfflineFragment fragment;

    TransferCallback(OfflineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart(String path, int code, ProviderEntry entry) {
        fragment.onRequestResult(code, entry.provider);
    }

    @Override
    public void onPause(String path, int code, ProviderEntry entry) {
        fragment.onRequestResult(code, entry.provider);
    }

    @Override
    public void onResume(String path, int code, ProviderEntry entry) {
        fragment.onRequestResult(code, entry.provider);
    }
}
