/*
 * Callbacks for the final outcome of one transferred file.
 */
package com.pelsavio.safesync.core.provider;

interface TransferListener {

	void onSucceed(TransferFile file);

	void onError(TransferFile file);
}
