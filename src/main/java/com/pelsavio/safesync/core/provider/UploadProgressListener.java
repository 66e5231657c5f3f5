/*
 * Forwards upload progress from an UploadFileJob to the job's handler and listener as code 10062
 * with the percent as value, and does nothing when either is missing.
 */
package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.data.Parcel;

class UploadProgressListener implements ProgressCallback{
	final UploadFileJob task;
	
	UploadProgressListener(UploadFileJob task){
		this.task = task;
	}
	
	@Override
	public long getInterval() {
		// An interval of 1000 is requested only when someone can be notified; otherwise it returns
		// 0.
		if (task.handler != null && task.listener != null){
			return 1000L;
		}
		else{
			return 0L;
		}
	}
	
	@Override
	public void onProgress(long bytesPos, int percent) {
		if (task.handler != null && task.listener != null){
			Parcel parcel = new Parcel();
			parcel.setKey(task.account);
			parcel.setValue(Integer.valueOf(percent));
			RandomUtil.postCallback(task.handler, task.listener, 10062, parcel);
		}
	}
}
