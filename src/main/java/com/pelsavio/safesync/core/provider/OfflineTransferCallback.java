/*
 * Handles finished transfers for an OfflineTransferProvider. Each success or error is logged,
 * passed to the owner's transferManager.completeTransfer, and reported to onTaskDone as 12015 or
 * 12016, with completeTransfer's result as the last flag.
 */
package com.pelsavio.safesync.core.provider;

class OfflineTransferCallback implements TransferListener {
    
    final OfflineTransferProvider owner;
    
    

    OfflineTransferCallback(OfflineTransferProvider provider) {
        owner = provider;
    }
    
    @Override
    public void onSucceed(TransferFile file) {
        SyncLog.info("OfflineTransfer", "onSucceed path: " + file.getFullDestination());
        boolean isEmpty = owner.transferManager.completeTransfer(file);
        owner.onTaskDone(12015, file, isEmpty);
    }

    @Override
    public void onError(TransferFile file) {
        SyncLog.error("OfflineTransfer", String.format("onError path(%s), message(%s)", file.getFullDestination(), file.getErrorMessage()));
        boolean isEmpty = owner.transferManager.completeTransfer(file);
        owner.onTaskDone(12016, file, isEmpty);
    }

}
