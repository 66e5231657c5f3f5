/*
 * Forwards every progress report to the owning OfflineTransferProvider as result 12014 with the
 * last flag false, and reports 1000 as its interval.
 */
package com.pelsavio.safesync.core.provider;

class OfflineProgressListener implements TransferProgressListener {
    
    final OfflineTransferProvider owner;
    
    OfflineProgressListener(OfflineTransferProvider provider) {
        owner = provider;
    }

    @Override
    public void onProgress(TransferFile transfer, long transferred) {
        owner.onTaskDone(12014, transfer, false);
    }

    @Override
    public long getInterval() {
        return 1000;
    }

}
