/*
 * Runs a queue of download tasks, creating one DownloadCommand per file. All commands share a
 * single pair of listeners that route back into onTaskDone with 12011 for progress, 12012 for
 * success or 12013 for failure. Each call recomputes the overall progress and notifies the outer
 * listener. When allDone is true, the transfer manager is cleared after that last notification.
 */
package com.pelsavio.safesync.core.provider;

import java.util.ArrayList;

final class DownloadTransfer extends AbstractTransferProvider {

	private TransferListener transferListener;
	private TransferProgressListener progressListener;

	DownloadTransfer(TransferProvider.TransferType type) {
		super(type);
		transferListener = new DownloadTransferListener(this);
		progressListener = new DownloadTransferProgressListener(this);
	}

	@Override
	protected void onTasksLoaded(ArrayList srcs) {
		addTasks(srcs);
	}

	@Override
	protected void onTaskDone(int transferStatus, TransferFile task,
			boolean allDone) {

		// Finished tasks save manager state and are queued with a success flag; progress code
		// 12011 falls to default and only triggers the notification below.
		switch (transferStatus) {
		// succeeded
		case 12012:
			transferManager.save();
			addToQueue(task, true);
			break;
		// failed
		case 12013:
			transferManager.save();
			addToQueue(task, false);
			break;
		default:
			break;
		}
		int total = transferManager.getItems().size();
		int currIndex = transferManager.indexOf(task);
		// Overall progress is derived from the task's position in the list and its own percentage.
		int totalProgress = computeProgress(currIndex, task.getProgress());

		if (total > 0)
			notifyListener(transferStatus, allDone, task, currIndex, total,
					totalProgress);

		// The list is cleared only after notifying, so the final notification still sees the real
		// total and index.
		if (allDone)
			transferManager.clear();
	}

	@Override
	public AbstractCommand createCommand(TransferFile file) {
		return new DownloadCommand(file, transferListener, progressListener);
	}
}
