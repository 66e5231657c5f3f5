/*
 * Resolves a playable media stream address in four steps: a HEAD probe of a second URL, a login
 * that yields an auth token, a GET of a listing whose JSON is scanned for the first MP3 or MP4
 * entry, and a HEAD probe of that entry's address. Each failed step throws an ErrorException, and
 * onException hands it to handleException with 10122 as the fallback code. On success the token is
 * appended as an _auth query parameter and the URL is sent with code 10121.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaStreamUrlJob extends BaseTask{
	private String url3 = null;
	final WebApiProvider provider;
	
	GetMediaStreamUrlJob(WebApiProvider provider, String key, String url1, String url2, Handler handler, EventListener listener) {
		super(key, url1, handler, listener);
		this.provider = provider;
		// url2 is kept as url3 and probed before anything else; the base-class url is the path
		// later appended to the server host.
		this.url3 = url2;
	}
	
	@Override
	final void execute() throws ErrorException, JSONException {
		// check the node in server
		HttpResponse response2 = http.request(HttpManager.METHOD.HEAD, account, url3);
		int statusCode2 = response2.getStatusCode();
		
		if (statusCode2 != 200) {
			throw new ErrorException(10122);
		}

		// get URL
		AbstractLoginParam lp = provider.prefs.getLoginParam();
		String uri = lp.getServerHostUrl() + provider.getUserEmail();
		// The token returned here is needed at the end of execute, where it is added to the stream
		// URL.
		String auth = http.saveLogin(account, uri, lp);
		String url = String.format("%s%s", lp.getServerHostUrl(), this.url);
		
		HttpResponse response3 = http.request(HttpManager.METHOD.GET, account, url);
		int statusCode3 = response3.getStatusCode();
		if (statusCode3 != 200) {
			throw new ErrorException(10122);
		}
		
		String streamUrl = findMediaUri(response3.getBody());
		if (streamUrl == null) {
			throw new ErrorException(10122);
		}
		
		HttpResponse response4 = http.request(HttpManager.METHOD.HEAD, account, streamUrl);
		int statusCode4 = response4.getStatusCode();
		// 406 and 415 get their own codes, distinct from other non-200 replies; any other non-200
		// status falls back to 10122.
		if (statusCode4 == 406) {
			throw new ErrorException(10123);
		}
		else if (statusCode4 == 415) {
			throw new ErrorException(10124);
		}
		else if (statusCode4 != 200) {
			throw new ErrorException(10122);
		}
		
		// The separator depends on whether a query string already exists: "/a.mp3" becomes
		// "/a.mp3?_auth=T", while "/a?x=1" becomes "/a?x=1&_auth=T".
		if (streamUrl.contains("?")) {
			streamUrl += ("&_auth=" + auth);
		} else {
			streamUrl += ("?_auth=" + auth);
		}
		
		SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get stream url success", account));
		
		setResultAndSend(10121, streamUrl);
	}

	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10122);
	}
	
	// returns the dataURI of the first MP3 or MP4 entry in the "node" array
	private String findMediaUri(String body) throws JSONException {
		JSONObject jObj = new JSONObject(body);
		JSONArray nodeArray = jObj.getJSONArray("node");
		int len = nodeArray.length();
		for (int i = 0; i < len; i++) {
			// A node without a "format" string makes getString throw JSONException, which aborts
			// the scan; entries after the first MP3 or MP4 match are never read.
			JSONObject node = nodeArray.getJSONObject(i);
			String format = node.getString("format");
			if (format.equalsIgnoreCase("MP3")) {
				return node.getString("dataURI");
			} else if (format.equalsIgnoreCase("MP4")) {
				return node.getString("dataURI");
			}
		}
		
		return null;
	}
}
