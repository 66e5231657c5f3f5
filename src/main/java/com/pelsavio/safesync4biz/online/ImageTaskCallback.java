/*
 * Receives start, success, failure and cancel events from ImageResizeTask on the UI thread.
 */
package com.pelsavio.safesync4biz.online;

interface ImageTaskCallback {
	public void onStart();

	public void onSuccess(String resultPath);

	public void onResult(String originPath, boolean outOfMemory);

	public void onCancelled(String originPath);
}
