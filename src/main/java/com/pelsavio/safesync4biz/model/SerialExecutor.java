/*
 * Runs submitted runnables one at a time on AsyncTask.threadPoolExecutor. Each is queued wrapped
 * in a SerialRunnable that calls scheduleNext when it ends, starting the next queued one; active
 * is null only while nothing is running.
 */
package com.pelsavio.safesync4biz.model;

import android.annotation.TargetApi;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(11)
class SerialExecutor implements Executor {

	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	Runnable active;

	@Override
	public synchronized void execute(Runnable runnable) {
		tasks.offer(new SerialRunnable(this, runnable));
		if (active == null) {
			scheduleNext();
		}
	}

	protected synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			AsyncTask.threadPoolExecutor.execute(active);
		}
	}
}
