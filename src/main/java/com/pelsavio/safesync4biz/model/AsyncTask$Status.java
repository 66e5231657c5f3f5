package com.pelsavio.safesync4biz.model;

/**
 * Indicates the current status of the task. Each status will be set only once during the lifetime of a task.
 */
public enum AsyncTask$Status {
	/**
	 * Indicates that the task has not been executed yet.
	 */
	PENDING,
	/**
	 * Indicates that the task is running.
	 */
	RUNNING,
	/**
	 * Indicates that the task's result has been delivered.
	 */
	FINISHED,
}
