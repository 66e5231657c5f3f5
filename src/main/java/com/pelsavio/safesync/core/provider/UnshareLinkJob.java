/*
 * Removes a node's share link in two requests: a HEAD on the delete URL to confirm the target
 * exists, then a form POST with action=Delete to the main URL. Errors from either step become
 * ErrorExceptions with 10114 as fallback. On success the node is marked unshared and unprotected
 * with expiry 0, and code 10111 is sent with no payload.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnshareLinkJob extends BaseTask{
	final WebApiProvider provider;
	private String url4 = null;
	private HumyoNode node = null;

	UnshareLinkJob(WebApiProvider provider, String key, String url, String deleteUrl, HumyoNode node, Handler handler, EventListener listener) {
		super(key, url, handler, listener);
		this.provider = provider;
		// deleteUrl is only probed with HEAD; the Delete action is posted to the base-class url.
		this.url4 = deleteUrl;
		this.node = node;
	}
	
	
	@Override
	final void execute() throws ErrorException, JSONException {
		HttpResponse response4 = http.request(HttpManager.METHOD.HEAD, account, url4);
		int statusCode4 = response4.getStatusCode();
		// Runs before the POST, so a missing target stops the job before any change request is
		// sent.
		checkDeleteResponse(statusCode4);
		
		//action=Delete
		com.squareup.okhttp.FormEncodingBuilder builder = new com.squareup.okhttp.FormEncodingBuilder();
		builder.add("action", "Delete");
		com.squareup.okhttp.RequestBody form = builder.build();
		HttpResponse response = http.request(HttpManager.METHOD.POST, account, url, form);
		int statusCode = response.getStatusCode();
		if (statusCode == 404) {
			throw new ErrorException(10115);
		}
		else if (statusCode != 200) {
			throw new ErrorException(10114);
		}

		JSONObject json = new JSONObject(response.getBody());
		String code = JsonUtils.optString(json, "Code");
		String status = JsonUtils.optString(json, "Status");

		if (status == null) {
			throw new ErrorException(10114);
		}

		// A Status of "Error" in any case fails; ENTITY_NOT_FOUND shares 10115 with the HTTP 404
		// above, and other codes fall back to 10114.
		if (status.equalsIgnoreCase("Error")) {
			
			SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) unshare link error code(%s)", account, code));
			if (code != null) {
				if (code.equalsIgnoreCase("PERMISSION_DENIED")) {
					throw new ErrorException(11085);
				}
				else if (code.equalsIgnoreCase("ENTITY_NOT_FOUND")) {
					throw new ErrorException(10115);
				}
			}
			throw new ErrorException(10114);
		}

		((HumyoNodeImplV1) node).setShared(false);
		((HumyoNodeImplV1) node).setPasswordProtected(false);
		((HumyoNodeImplV1) node).setExpires(0L);

		SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) unshare link success", account));
		
		setResultAndSend(10111, null);
	}
	
	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10114);
	}
	
	private void checkDeleteResponse(int statusCode) throws ErrorException {
		if (statusCode == 404) {
			// A 404 is split by node kind: folders get 10113, files 10112.
			if (node.isContainer()) {
				throw new ErrorException(10113);
			} else {
				throw new ErrorException(10112);
			}
		}
		else if (statusCode != 200) {
			throw new ErrorException(10114);
		}
	}
}
