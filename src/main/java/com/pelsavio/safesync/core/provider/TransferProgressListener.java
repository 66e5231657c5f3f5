/*
 * Throttled progress callbacks for one transferred file.
 */
package com.pelsavio.safesync.core.provider;

interface TransferProgressListener {

	long getInterval();

	void onProgress(TransferFile file, long currentSize);
}
