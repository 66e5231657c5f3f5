/*
 * Turns each throttled progress tick into a DownloadTransfer.onTaskDone call with the in-progress
 * code 12011, so progress is handled on the same path as completion.
 */
package com.pelsavio.safesync.core.provider;

class DownloadTransferProgressListener implements TransferProgressListener {

	final DownloadTransfer downloadTransfer;

	DownloadTransferProgressListener(DownloadTransfer downloadTransfer) {
		this.downloadTransfer = downloadTransfer;
	}

	@Override
	public long getInterval() {
		// At most one report per second is requested from the byte-level callbacks.
		return 1000L;
	}

	@Override
	public void onProgress(TransferFile file, long size) {
		// allDone is always false here, so a progress tick can never clear the queue.
		downloadTransfer.onTaskDone(12011, file, false);
	}

}
