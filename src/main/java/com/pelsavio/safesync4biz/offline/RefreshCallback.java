/*
 * After a list reload, asks the host's Reloadable to reload too, but only while the network is
 * available.
 */
package com.pelsavio.safesync4biz.offline;

class RefreshCallback implements LoadCallback {
    final OfflineFragment owner;

    RefreshCallback(OfflineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        if (owner.isNetworkAvailable()) {
            owner.offlineCallback.reload();
        }
    }
}
