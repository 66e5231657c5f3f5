/*
 * Creates a folder by POSTing a form with action Create and the new name to the parent's URL, then
 * maps the reply to result codes. HTTP 404 becomes 11101 and any other non-200 status becomes
 * 10082. On 200, the JSON body's Status and Code decide, and any Status other than Error counts as
 * success and sends 10081. Thrown codes reach onException, which passes them to handleException
 * with 10082 as the fallback.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFolderJob extends BaseTask {
	final WebApiProvider provider;

	CreateFolderJob(WebApiProvider api, String session, String url, String newFolderName, Handler handler,
			EventListener listener) {
		super(session, url, handler, listener);
		this.provider = api;
		this.folderName = newFolderName;
	}

	@Override
	final void execute() throws ErrorException, JSONException {

		com.squareup.okhttp.RequestBody form = new com.squareup.okhttp.FormEncodingBuilder().add("action", "Create").add("name", folderName).build();

		HttpResponse resp = http.request(HttpManager.METHOD.POST, account, url, form);

		int statusCode = resp.getStatusCode();

		if (statusCode == 404) {
			throw new ErrorException(11101);
		} else if (statusCode != 200) {
			throw new ErrorException(10082);
		} else {
			JSONObject body = new JSONObject(resp.getBody());
			String code = JsonUtils.optString(body, "Code");
			String status = JsonUtils.optString(body, "Status");
			// A missing Status is treated like an unknown error. Code values NAME_TAKEN, NOT_FOUND
			// and PERMISSION_DENIED, matched ignoring case, map to 11100, 11101 and 11085; any
			// other Code falls through to 10082.
			if (status == null) {
				throw new ErrorException(10082);
			} else if (status.equalsIgnoreCase("Error")) {
				SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) create folder error code(%s)", account, code));
				if (code != null) {
					if (code.equalsIgnoreCase("NAME_TAKEN")) {
						throw new ErrorException(11100);
					} else if (code.equalsIgnoreCase("NOT_FOUND")) {
						throw new ErrorException(11101);
					} else if (code.equalsIgnoreCase("PERMISSION_DENIED")) {
						throw new ErrorException(11085);
					}
				}
				// for other errors, we can't handle them properly
				throw new ErrorException(10082);
			} else {
				SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) create folder success", account));
				setResultAndSend(10081, null);
			}

		}
	}

	@Override
	final void onException(ErrorException errExp) {
		handleException(errExp, 10082);
	}

	private String folderName = null;
}
