/*
 * Per-fragment step that NetworkChangeReceiver passes to forEachFragment after a connectivity
 * change; it calls onRefresh on each fragment that is currently added.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.RefreshListener;

class OnlineStateRefresher implements PageSelectListener {
    final NetworkChangeReceiver receiver;

    OnlineStateRefresher(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onPageSelected(int position, Fragment nextFrag) {
        if (nextFrag.isAdded())
            ((RefreshListener) nextFrag).onRefresh();
    }
}
