/*
 * Gives 1000 ms as its reporting interval and turns each progress callback into message 12001 on
 * the owning UploadTransfer. The progress value itself is not forwarded; onTaskDone reads it from
 * the task.
 */
package com.pelsavio.safesync.core.provider;

class ProgressReporter implements TransferProgressListener {
	final UploadTransfer owner;
	ProgressReporter(UploadTransfer owner) {
		this.owner = owner;
	}

	@Override
	public long getInterval() {
		return 1000L;
	}

	@Override
	public void onProgress(TransferFile task, long progress) {
		owner.onTaskDone(12001, task, false);
	}
}
