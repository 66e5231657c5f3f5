package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;

/**
 * Follows the resize of one shared image. The resized copy is uploaded under the original file's
 * name and removed afterwards; when the resize fails, the original file is uploaded as it is.
 */
class CompressCallback implements ImageTaskCallback {
	final OnlineBaseFragment owner;
	final File file;

	CompressCallback(OnlineBaseFragment owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void onStart() {
		this.owner.showWaitingDialog();
	}

	/**
	 * The resized copy is kept in pendingCachePath, which the upload callbacks hand to
	 * FileUtils.startFileTask once the upload ends.
	 */
	@Override
	public void onSuccess(String resultPath) {
		this.owner.pendingCachePath = resultPath;
		this.owner.checkUploadSize(resultPath, this.file.getName(), true);
	}

	@Override
	public void onResult(String originPath, boolean outOfMemory) {
		FileUtils.startFileTask(originPath);
		this.owner.checkUploadSize(this.file.getAbsolutePath(), null, false);
	}

	@Override
	public void onCancelled(String originPath) {
		FileUtils.startFileTask(originPath);
		this.owner.dismissWaitingDialog();
	}
}
