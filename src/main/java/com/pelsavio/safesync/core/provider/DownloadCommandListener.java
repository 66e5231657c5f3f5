/*
 * Forwards raw byte progress from the HTTP layer to the command's TransferProgressListener,
 * marking the transfer as running and storing its percentage before each notification.
 */
package com.pelsavio.safesync.core.provider;

class DownloadCommandListener implements ProgressCallback {

	final DownloadCommand downloadCommand;

	DownloadCommandListener(DownloadCommand downloadCommand) {
		this.downloadCommand = downloadCommand;
	}

	@Override
	public long getInterval() {
		// With no listener the interval is 0, so reporting is throttled only by clock ticks.
		if (downloadCommand.progressListener != null)
			return downloadCommand.progressListener.getInterval();
		else
			return 0L;
	}

	@Override
	public void onProgress(long size, int progress) {
		// Progress is recorded only when a listener exists, and the transfer is assumed to be a
		// TransferFileImpl.
		if (downloadCommand.progressListener != null) {
			((TransferFileImpl) downloadCommand.transfer).setState(TransferProvider.TransferStatus.Run);
			((TransferFileImpl) downloadCommand.transfer).setProgress(progress);
			downloadCommand.progressListener.onProgress(
					downloadCommand.transfer, size);
		}
	}
}
