/*
 * Background body of a task: marks it invoked, lowers the thread priority, runs doInBackground
 * with the stored params and posts the result.
 */
package com.pelsavio.safesync4biz.model;

import android.os.Process;

class TaskWorker extends AsyncWorker {

	final AsyncTask task;

	TaskWorker(AsyncTask asyncTask) {
		task = asyncTask;
	}

	@Override
	public Object call() {
		task.taskInvoked.set(true);

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		return task.postResult(task.doInBackground(params));
	}
}
