/*
 * Reads a node's share-link settings with a GET, validates the HTTP status and then the JSON
 * Status field, stores the password flag and expiry on the node, and sends the node back with code
 * 10091. checkResponse and checkJsonStatus run in that order and turn each failure into a specific
 * ErrorException, with 10092 as the general fallback both there and in onException.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShareLinkInfoJob extends BaseTask{
	final HumyoProvider provider;
	private HumyoNode node = null;

	GetShareLinkInfoJob(HumyoProvider provider, String key, String url, HumyoNode node, Handler handler, EventListener listener) {
		super(key, url, handler, listener);
		this.provider = provider;
		this.node = node;
	}
	
	@Override
	final void execute() throws ErrorException, JSONException {
		HttpResponse response = http.request(HttpManager.METHOD.GET, account, url);
		int statusCode = response.getStatusCode();

		checkResponse(statusCode);

		// The body is parsed only after checkResponse, which also guarantees the node is a
		// HumyoNodeImplV2 for the casts below.
		JSONObject json = new JSONObject(response.getBody());
		checkJsonStatus(json);

		JSONObject links = json.getJSONObject("sharelinks");
		boolean passwordProtected = JsonUtils.optBoolean(links, "password");
		int expires = JsonUtils.optInt(links, "expires");

		((HumyoNodeImplV2) node).setPasswordProtected(passwordProtected);
		((HumyoNodeImplV2) node).setExpires(expires);

		SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get sharelink info success", account));
		 
		// The same node instance the caller passed in, now updated in place, is the result
		// payload.
		setResultAndSend(10091, node);
	}
	
	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10092);
	}

	private void checkResponse(int statusCode) throws ErrorException {
		// 404 is checked first so a missing link gets 11109 instead of the generic 10092.
		if (statusCode == 404) {
			throw new ErrorException(11109);
		}
		if (statusCode != 200) {
			throw new ErrorException(10092);
		}
		
		// The type check runs after the status checks, so a wrong node type is reported only when
		// the server answered 200.
		if (!(node instanceof HumyoNodeImplV2)) {
			throw new ErrorException(10092);
		}
	}

	private void checkJsonStatus(JSONObject json) throws ErrorException {
		try {
			if (json == null) {
				SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) checkJsonStatus json null", account));
				throw new ErrorException(10092);
			}
			
			String status = JsonUtils.optString(json, "Status");
			if (status == null) {
				throw new ErrorException(10092);
			}
	
			// Any Status other than exactly "OK" (case-sensitive) is an error, and Code then picks
			// the branch; for example, Code POLICY_VIOLATED with Message PASSWORD_REQUIRED ends in
			// 10118.
			if (!status.equals("OK")) {
				SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) checkJsonStatus fail json(%s)", account, json.toString()));
				String code = JsonUtils.optString(json, "Code");
				if (code == null) {
					throw new ErrorException(10092);
				}
				
				// type stays -1 for any other code, which reaches the default branch and 10092.
				int type = -1;
				switch (code) {
				case "POLICY_VIOLATED":
					type = 1;
					break;
				case "LOCKED_DOWN":
					type = 0;
					break;
				default:
					break;
				}
				switch (type) {
				case 0:
					throw new ErrorException(10116);
				case 1: {
					String message = JsonUtils.optString(json, "Message");
					if (message == null) {
						throw new ErrorException(10092);
					}
					if (message.equals("SHARELINK_DISALLOWED")) {
						throw new ErrorException(10117);
					}
					if (message.equals("PASSWORD_REQUIRED")) {
						throw new ErrorException(10118);
					}
					if (message.equals("EXPIRES_REQUIRED")) {
						throw new ErrorException(10119);
					}
					if (message.equals("OVER_EXPIRATION_LIMIT")) {
						throw new ErrorException(10120);
					}
					throw new ErrorException(10092);
				}
				default:
					throw new ErrorException(10092);
				}
			}
		} catch (JSONException ex) {
			// Any JSONException raised while reading the fields is reported as 10092.
			ex.printStackTrace();
			throw new ErrorException(10092);
		}
	}
}
