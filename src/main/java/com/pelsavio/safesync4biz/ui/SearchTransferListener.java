/*
 * Transfer listener for SearchActivity whose onTransfer ignores every event it receives.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.model.TransferInfo;

class SearchTransferListener implements com.pelsavio.safesync4biz.base.TransferListener {
    final SearchActivity activity;

    SearchTransferListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransfer(String type, TransferInfo info) {

    }
}
