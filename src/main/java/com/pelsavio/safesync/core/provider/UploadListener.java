/*
 * Receives the end of each upload and forwards it to the owning UploadTransfer, success as 12002
 * and error as 12003. The task is first completed in the transfer manager, and the flag that call
 * returns becomes the third argument of onTaskDone, which clears the manager when the flag is
 * true.
 */
package com.pelsavio.safesync.core.provider;

class UploadListener implements TransferListener {
	final UploadTransfer owner;
	UploadListener(UploadTransfer owner) {
		this.owner = owner;
	}

	@Override
	public void onSucceed(TransferFile task) {
		SyncLog.info("UploadTransfer", "onSucceed path: " + task.getFullDestination());
		boolean isEmpty = owner.transferManager.completeTransfer(task);
		owner.onTaskDone(12002, task, isEmpty);
	}

	@Override
	public void onError(TransferFile task) {
		SyncLog.error("UploadTransfer", String.format("onError path(%s), message(%s)", task.getFullDestination(),
				task.getErrorMessage()));
		boolean isEmpty = owner.transferManager.completeTransfer(task);
		owner.onTaskDone(12003, task, isEmpty);
	}
}
