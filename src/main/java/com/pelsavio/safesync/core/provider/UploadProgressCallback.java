/*
 * Passes HTTP upload progress on to the upload command's listener. Before notifying, it marks the
 * file Run and stores its percentage.
 */
package com.pelsavio.safesync.core.provider;

class UploadProgressCallback implements ProgressCallback {
    final UploadCommand command;

    UploadProgressCallback(final UploadCommand command) {
        this.command = command;
    }

    @Override
    public long getInterval() {
        // With no listener the interval is 0 and onProgress does nothing.
        return (this.command.progressListener != null) ? this.command.progressListener.getInterval() : 0L;
    }

    @Override
    public void onProgress(final long current, final int progress) {
        if (this.command.progressListener != null) {
            ((TransferFileImpl) this.command.uploadFile).setState(TransferProvider.TransferStatus.Run);
            ((TransferFileImpl) this.command.uploadFile).setProgress(progress);
            this.command.progressListener.onProgress(this.command.uploadFile, current);
        }
    }
}
