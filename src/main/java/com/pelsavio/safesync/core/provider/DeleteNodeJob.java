/*
 * Moves a node to the recycle bin by POSTing action Update with updateType recycle to the given
 * URL, then maps the reply. HTTP 404 or Code NOT_FOUND gives 11098, PERMISSION_DENIED gives 11085,
 * and any other failure, including a body without Status, gives 10084. On success it drops the
 * node's cache entry and sends 10083; onException hands errors to handleException with 10084 as
 * the fallback.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteNodeJob extends BaseTask {

	final WebApiProvider provider;

	DeleteNodeJob(WebApiProvider api, String session, String url, HumyoNode node, Handler handler,
			EventListener listener) {
		super(session, url, handler, listener);
		provider = api;
		this.node = node;
	}

	@Override
	final void execute() throws ErrorException, JSONException {

		com.squareup.okhttp.RequestBody form = new com.squareup.okhttp.FormEncodingBuilder().add("action", "Update").add("updateType", "recycle").build();

		HttpResponse resp = http.request(HttpManager.METHOD.POST, account, url, form);

		if (resp.getStatusCode() == 404) {
			throw new ErrorException(11098);
		} else if (resp.getStatusCode() != 200) {
			throw new ErrorException(10084);
		} else {
			JSONObject body = new JSONObject(resp.getBody());
			String code = JsonUtils.optString(body, "Code");
			String status = JsonUtils.optString(body, "Status");
			if (status == null) {
				throw new ErrorException(10084);
			} else if (status.equalsIgnoreCase("Error")) {
				SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) delete node error code(%s)", account, code));
				if (code != null) {
					if (code.equalsIgnoreCase("NOT_FOUND")) {
						throw new ErrorException(11098);
					} else if (code.equalsIgnoreCase("PERMISSION_DENIED")) {
						throw new ErrorException(11085);
					}
				}
				// for other errors, we can't handle them properly
				throw new ErrorException(10084);
			} else {
				// The two caches are keyed differently. Folders are keyed by the bare node URI,
				// and files by the server URL followed by that URI, the same form of key
				// downloadFile passes to loadFileCache.
				if (node.isContainer()) {
					provider.removeDirCache(node.getUri());
				} else {
					provider.removeFileCache(provider.appConfig.getServerUrl() + node.getUri());
				}
				SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) delete node success", account));
				setResultAndSend(10083, null);
			}
		}
	}

	@Override
	final void onException(ErrorException errExp) {
		handleException(errExp, 10084);
	}

	private final HumyoNode node;
}
