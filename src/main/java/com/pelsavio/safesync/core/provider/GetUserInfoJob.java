/*
 * Fetches the signed-in user's email and space usage with a GET, saves the email in the provider's
 * prefs, and sends the parsed Bundle with code 10011; failures map to 10012.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoJob extends BaseTask{
	final WebApiProvider provider;
	
	GetUserInfoJob(WebApiProvider provider, String key, String url, Handler handler, EventListener listener) {
		super(key, url, handler, listener);
		this.provider = provider;
	}
	
	@Override
	final void execute() throws ErrorException, JSONException {
		HttpResponse response = http.request(HttpManager.METHOD.GET, account, url);
		int statusCode = response.getStatusCode();

		if (statusCode != 200) {
			throw new ErrorException(10012);
		}
		
		Bundle data = parseUserInfo(response.getBody());
		// Prefs are written before the result is sent, so listeners reacting to 10011 can already
		// read the stored email.
		provider.prefs.setEmail(data.getString("Email"));
		
		SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get user info success", account));

		setResultAndSend(10011, data);
	}

	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10012);
	}
	
	private Bundle parseUserInfo(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		Bundle bundle = new Bundle();
		
		// JSON keys start lowercase while the Bundle keys start with a capital, for example
		// spaceQuota becomes SpaceQuota.
		bundle.putString("Email", JsonUtils.optString(json, "email"));
		bundle.putLong("SpaceUsage", JsonUtils.optLong(json, "spaceUsage"));
		bundle.putLong("SpaceQuota", JsonUtils.optLong(json, "spaceQuota"));
		
		return bundle;
	}
}
