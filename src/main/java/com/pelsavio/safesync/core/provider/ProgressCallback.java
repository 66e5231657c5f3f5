/*
 * Throttled byte-progress callback used by HTTP uploads and downloads.
 */
package com.pelsavio.safesync.core.provider;

interface ProgressCallback {

	long getInterval();

	void onProgress(long size, int progress);
}
