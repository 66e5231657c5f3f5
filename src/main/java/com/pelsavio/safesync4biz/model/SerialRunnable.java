/*
 * Wraps a runnable so that, even when it throws, its SerialExecutor then starts the next queued
 * task.
 */
package com.pelsavio.safesync4biz.model;

class SerialRunnable implements Runnable {
	final Runnable runnable;
	final SerialExecutor executor;

	SerialRunnable(SerialExecutor executor, Runnable runnable) {
		this.executor = executor;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			executor.scheduleNext();
		}
	}
}
