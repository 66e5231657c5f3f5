/*
 * Sends a delete request for one server URL as a form POST with action=Delete, through the base
 * class's HttpManager under the command's name. A non-200 status is logged, and any error that
 * toHttpError derives from the status is thrown to the caller.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
final class DeleteCommand extends AbstractCommand {
	private final String url;
	DeleteCommand(TransferListener listener, String url) {
		super(listener, new TransferFileImpl());
		this.url = url;
	}

	@Override
	protected void performTransfer() throws ErrorException {
		com.squareup.okhttp.FormEncodingBuilder builder = new com.squareup.okhttp.FormEncodingBuilder();
		builder.add("action", "Delete");
		com.squareup.okhttp.RequestBody requestBody = builder.build();
		HttpResponse response = this.httpManager.request( HttpManager.METHOD.POST, this.name, this.url, requestBody);
		if (response.getStatusCode() != 200) {
			String errorMessage = String.format("(%s) delete command fail url(%s), statusCode(%d)", this.name, this.url, response.getStatusCode());
			SyncLog.error("DeleteCommand", errorMessage);
		}
		// The status is still mapped after logging, so the thrown error, not the log line, is what
		// reports failure.
		ErrorException error = toHttpError(response.getStatusCode());
		if (error != null) {
			throw error;
		}
	}

	@Override
	protected void onCancelled() {
	}
}
