/*
 * Receives the end result of each DownloadCommand, logs it, and marks the file complete in the
 * transfer manager. It then hands DownloadTransfer.onTaskDone the matching status code and whether
 * the whole batch has finished.
 */
package com.pelsavio.safesync.core.provider;

class DownloadTransferListener implements TransferListener {

	final DownloadTransfer downloadTransfer;

	DownloadTransferListener(DownloadTransfer downloadTransfer) {
		this.downloadTransfer = downloadTransfer;
	}

	@Override
	public void onSucceed(TransferFile file) {
		SyncLog.info("DownloadTransfer",
				"onSucceed path: "
						+ file.getFullDestination());
		// The returned flag becomes allDone, which makes onTaskDone clear the manager after
		// notifying.
		boolean isDone = downloadTransfer.transferManager.completeTransfer(file);
		downloadTransfer
				.onTaskDone(12012, file, isDone);
	}

	@Override
	public void onError(TransferFile file) {
		SyncLog.error(
				"DownloadTransfer",
				String.format("onError path(%s), message(%s)",
						file.getFullDestination(),
						file.getErrorMessage()));
		boolean isDone = downloadTransfer.transferManager.completeTransfer(file);
		downloadTransfer.onTaskDone(12013, file, isDone);
	}
}
