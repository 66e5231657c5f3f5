/*
 * Relays progress from FileDownloadTask's HTTP transfer to the task's listener as 10072 parcels
 * keyed by the account, but only when the task has both a handler and a listener.
 */
package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.data.Parcel;

class FileDownloadListener implements ProgressCallback {
    final FileDownloadTask task;
    
    FileDownloadListener(final FileDownloadTask task) {
        this.task = task;
    }
    
    @Override
    public long getInterval() {
        // Returns 1000 when both are set and 0 otherwise; onProgress checks the same pair, so
        // nothing is posted without them.
        if (task.handler != null && task.listener != null)
            return 1000;
        else
            return 0;
    }

    @Override
    public void onProgress(long totalSize, int progress) {
        if (task.handler != null && task.listener != null) {
            // totalSize is not used; only progress goes into the parcel.
            Parcel params;
            params = new Parcel();
            params.setKey(task.account);
            params.setValue(progress);
            RandomUtil.postCallback(task.handler, task.listener, 10072, params);
        }
    }
}
