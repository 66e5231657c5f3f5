/*
 * Fetches the account's policy with one GET and copies selected JSON fields into a Bundle, sent
 * with code 10041. A non-200 status or any exception while parsing or sending becomes
 * ErrorException 10042, which onException also uses as its fallback.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONObject;

public class GetPolicyJob extends BaseTask{
	final HumyoProvider provider;
	
	GetPolicyJob(HumyoProvider provider, String key, String url, Handler handler, EventListener listener) {
		super(key, url, handler, listener);
		this.provider = provider;
	}
	
	@Override
	final void execute() throws ErrorException {
		HttpResponse response = http.request(HttpManager.METHOD.GET, account, url);
		int statusCode = response.getStatusCode();

		if (statusCode != 200) {
			throw new ErrorException(10042);
		}
		
		try
		{
			JSONObject json = new JSONObject(response.getBody());
			Bundle data = new Bundle();
			// The bundle keys match the JSON field names one for one; missing fields take whatever
			// defaults JsonUtils returns.
			data.putString("block_file_type", JsonUtils.optString(json, "block_file_type"));
			data.putInt("max_file_size", JsonUtils.optInt(json, "max_file_size"));
			data.putBoolean("allow_sharelink", JsonUtils.optBoolean(json, "allow_sharelink"));
			data.putBoolean("allow_sharelink_upload", JsonUtils.optBoolean(json, "allow_sharelink_upload"));
			data.putBoolean("sharelink_force_password", JsonUtils.optBoolean(json, "sharelink_force_password"));
			data.putBoolean("sharelink_force_expiration", JsonUtils.optBoolean(json, "sharelink_force_expiration"));
			int limit = JsonUtils.optInt(json, "sharelink_expiration_limit");
			// A limit of -1 leaves sharelink_expiration_limit out of the bundle entirely, so a
			// receiver must check for the key rather than read a number.
			if (limit != -1) {
				data.putInt("sharelink_expiration_limit", limit);
			}
			
			SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get policy success", account));

			setResultAndSend(10041, data);
		}
		catch(Exception e)
		{
			// The catch turns JSONException and anything thrown by setResultAndSend into 10042, so
			// the original cause survives only in the stack trace.
			e.printStackTrace();
			throw new ErrorException(10042);
		}
	}

	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10042);
	}
}
