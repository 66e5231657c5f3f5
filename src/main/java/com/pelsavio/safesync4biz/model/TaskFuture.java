package com.pelsavio.safesync4biz.model;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs the task's worker. When the worker never started (the task was cancelled first), done()
 * posts the result itself, so every task delivers exactly one result.
 */
class TaskFuture extends FutureTask {

	final AsyncTask task;

	TaskFuture(AsyncTask asyncTask, AsyncWorker worker) {
		super(worker);
		task = asyncTask;
	}

	@Override
	protected void done() {
		try {
			task.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
			Log.w("AsyncTask", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occurred while executing doInBackground()",
					e.getCause());
		} catch (CancellationException e) {
			// Cancelled before or while running: no value, so null is delivered.
			task.postResultIfNotInvoked(null);
		}
	}
}
