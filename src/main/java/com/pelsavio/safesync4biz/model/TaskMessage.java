/*
 * Pairs a task with the values one handler message carries for it.
 */
package com.pelsavio.safesync4biz.model;

class TaskMessage {
	final AsyncTask task;
	final Object[] data;

	TaskMessage(AsyncTask asyncTask, Object... objects) {
		task = asyncTask;
		data = objects;
	}
}
