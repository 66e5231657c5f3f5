/*
 * Implements the upload side of the transfer provider. It builds one UploadCommand per task and
 * receives progress and completion through its own UploadListener and ProgressReporter.
 */
package com.pelsavio.safesync.core.provider;

import java.util.ArrayList;

import com.pelsavio.safesync.core.filetype.FileExtensions;
import com.pelsavio.safesync.core.util.FileUtils;

final class UploadTransfer extends AbstractTransferProvider {
	private TransferListener transferListener;
	private TransferProgressListener progressReporter;

	UploadTransfer(TransferProvider.TransferType type) {
		super(type);
		this.transferListener = new UploadListener(this);
		this.progressReporter = new ProgressReporter(this);
	}

	@Override
	protected void onTasksLoaded(ArrayList objlist) {
		addTasks(objlist);
	}

	@Override
	protected void onTaskDone(int msgid, TransferFile task, boolean b) {
		// Only finished tasks, 12002 for success and 12003 for error, save the manager state and
		// requeue with a success flag. Progress messages (12001) go straight to the notification.
		switch (msgid) {
		case 12002:
			transferManager.save();
			addToQueue(task, true);
			break;
		case 12003:
			transferManager.save();
			addToQueue(task, false);
			break;
		default:
			break;
		}
		int total = transferManager.getItems().size();
		int current = transferManager.indexOf(task);
		int progress = computeProgress(current, task.getProgress());
		// Listeners are notified before the manager is cleared, so total and index still describe
		// the finished batch. An empty manager sends nothing.
		if (total > 0) {
			notifyListener(msgid, b, task, current, total, progress);
		}
		if (b) {
			transferManager.clear();
		}
	}

	@Override
	public AbstractCommand createCommand(TransferFile task) {
		String fileExt = FileUtils.getExtension(task.getFullName());
		TransferProvider.PictureQuality quality = null;
		String fileType = task.getType();
		// Only images in a supported format are compressed before upload
		if (fileType.equals("image") && FileExtensions.webImageExtensions.contains(fileExt)) {
			quality = CoreFacade.getInstance().getPictureQuality();
		}
		// Files that are not compressible images get a null quality.
		return new UploadCommand(task, quality, transferListener, progressReporter);
	}
}
