/*
 * GETs a URL whose JSON reply carries a uri field, and sends that uri back prefixed with the
 * server URL under code 10221. A 200 reply with no usable uri, or one whose body is not valid
 * JSON, still sends 10221 but with a null value. A non-200 status or any other exception sends
 * 10222. Errors are caught inside execute, and onException is left empty.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchUriJob extends BaseTask {
	final WebApiProvider provider;

	FetchUriJob(WebApiProvider api, String session, String url, Handler handler, EventListener listener) {
		super(session, url, handler, listener);
		this.provider = api;
	}

	@Override
	final void execute() {
		try {
			HttpResponse resp = http.request(HttpManager.METHOD.GET, account, url);
			if (resp.getStatusCode() == 200) {
				JSONObject json = new JSONObject(resp.getBody());
				String uri = JsonUtils.optString(json, "uri");
				if (uri != null && uri.length() > 0) {
					StringBuilder sb = new StringBuilder(100);
					uri = sb.append(provider.appConfig.getServerUrl()).append(uri).toString();
					setResultAndSend(10221, uri);
				} else {
					setResultAndSend(10221, null);
				}
			} else {
				setResultAndSend(10222, null);
			}
		} catch (JSONException jsonExp) {
			jsonExp.printStackTrace();
			setResultAndSend(10221, null);
		} catch (Exception exp) {
			exp.printStackTrace();
			setResultAndSend(10222, null);
		}
	}

	@Override
	final void onException(ErrorException errExp) {
	}
}
