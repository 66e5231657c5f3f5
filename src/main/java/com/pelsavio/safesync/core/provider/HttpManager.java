/*
 * Sends the sync core's HTTP traffic through one shared OkHttp client, held by a lazily created
 * singleton. Each request overload funnels into execute. It sets timeouts and fixed headers under
 * a lock on the client, builds a Call for the method, and records it under the caller's tag so
 * another thread can cancel it. It then wraps the reply in HttpResponse and turns failing statuses
 * into ErrorException codes. A 401 clears the shared cookie store and, for a remembered login,
 * logs in again through saveLogin and repeats the request once, while a 302 on BO_GET is followed
 * as a plain GET.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Build;

import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled by init; if init throws partway, the fields after the failing step stay null,
 * and a null client makes every execute fail with code 11106.
 */
class HttpManager {

	/**
	 * BO_GET builds the same request as GET; it differs only in that execute follows a 302 reply
	 * for it, and on failure it deletes the target file just as GET does.
	 */
	enum METHOD {
		PUT, POST, GET, HEAD, DELETE, PATCH, BO_GET
	}

	// singleton
	private static volatile HttpManager instance = null;

	private CoreFacade config = null;
	private SyncPreferences account = null;
	/**
	 * Maps a caller's tag to the last Call started under it; a new request with the same tag
	 * replaces the older entry, so cancelCall and isCallDone only see the latest one.
	 */
	private Map callMap = null;
	private com.squareup.okhttp.OkHttpClient client = null;
	private HttpCookieStore cookieStore = null;

	private HttpManager() {
		init();
	}

	static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Init this instance.
	 */
	void init() {
		// Exceptions here are only printed, so a failure does not stop construction of the
		// singleton.
		try {
			// initialize private objects
			this.config = CoreFacade.getInstance();
			this.account = SyncPreferences.getInstance();
			this.callMap = Collections.synchronizedMap(new HashMap());
			this.cookieStore = HttpCookieStore.getInstance();
			this.client = new com.squareup.okhttp.OkHttpClient();

			// set timeout
			this.client.setFollowRedirects(false);
			// Redirects are not followed by the client, so execute receives a 302 itself and
			// follows it only for BO_GET.
			this.client.setConnectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
			this.client.setReadTimeout(20 * 1000, TimeUnit.MILLISECONDS);

			CookieManager cookieMgr = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
			this.client.setCookieHandler(cookieMgr);

			// A null cache means no HTTP response cache is kept, so each request goes to the
			// server.
			this.client.setCache((com.squareup.okhttp.Cache) null);

			// skip certificate and host name checks when the environment is off or SSL checks are ignored
			if (!config.isEnabled() || account.isIgnoreSsl()) {
				// The all-accepting trust manager and host name verifier are installed only if
				// this condition holds when init runs; a later change of the preference has effect
				// only after init runs again.
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustManagers, new SecureRandom());
				SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
				client.setSslSocketFactory(sslSocketFactory);
				client.setHostnameVerifier(new AllowAllHostnameVerifier());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear all cookies.
	 */
	void clearCookies() {
		cookieStore.removeAll();
	}

	/**
	 * A timeout of 0 makes execute fall back to 20 000 ms, and needAuth is true, so a 401 can
	 * trigger a re-login.
	 */
	HttpResponse request(METHOD method, String tag, String url) {
		return execute(method, tag, url, null, null, 0, 0, true, null, null);
	}

	HttpResponse request(METHOD method, String tag, String url, long connectTimeOut, long readTimeOut) {
		return execute(method, tag, url, null, null, connectTimeOut, readTimeOut, true, null, null);
	}
	
	HttpResponse request(METHOD method, String tag, String url, Map headers, long connectTimeOut, long readTimeOut) {
		return execute(method, tag, url, headers, null, connectTimeOut, readTimeOut, true, null, null);
	}

	HttpResponse request(METHOD method, String tag, String url, Map headers) {
		return execute(method, tag, url, headers, null, 0, 0, true, null, null);
	}

	HttpResponse request(METHOD method, String tag, String url, com.squareup.okhttp.RequestBody body) {
		return execute(method, tag, url, null, body, 0, 0, true, null, null);
	}

	/**
	 * A body is built from the file only for PUT and POST; for other methods the file is still
	 * passed to execute as targetFile, which HttpResponse receives together with the callback.
	 */
	HttpResponse requestWithFile(METHOD method, String tag, String url, Map headers, File file, ProgressCallback l) {
		com.squareup.okhttp.RequestBody body = null;
		if ((method.equals(METHOD.PUT) || method.equals(METHOD.POST)) && file != null) {
			body = new FileUploadBody(tag, file, l);
		}
		return execute(method, tag, url, headers, body, 0, 0, true, file, l);
	}


	/*
	 * Execute an HTTP request
	 */
	HttpResponse execute(METHOD method, String tag, String url, Map headers, com.squareup.okhttp.RequestBody body, long connectTimeOut, long readTimeOut, boolean needAuth, File targetFile, ProgressCallback l) {
		// The outer catch hands every Throwable to sneakyThrow, so checked exceptions such as SSL
		// errors reach callers even though execute declares none.
		try {
			try {
				if (client == null) {
					throw new ErrorException("mClient is null", 11106);
				}

				Map newHeaders;
				com.squareup.okhttp.Call resp = null;
				// Timeouts are settings on the shared client, so setting them and building the
				// Call happen in one block that other threads locking the client cannot interleave
				// with; for example connectTimeOut 5000 sets 5 s, while 0 or less sets 20 s.
				synchronized (client) {
				if (connectTimeOut > 0) {
					client.setConnectTimeout(connectTimeOut, TimeUnit.MILLISECONDS);
				} else {
					client.setConnectTimeout(20 * 1000, TimeUnit.MILLISECONDS);
				}

				if (readTimeOut > 0) {
					client.setReadTimeout(readTimeOut, TimeUnit.MILLISECONDS);
				} else {
					client.setReadTimeout(20 * 1000, TimeUnit.MILLISECONDS);
				}

				// prepare headers
				newHeaders = headers == null ? new HashMap() : headers;
				newHeaders.put("X-Requested-With", "XMLHttpRequest");
				newHeaders.put("X-Prototype-Version", "1.6.0");
				newHeaders.put("User-Agent", String.format("AndroidClient/%s (Android %s)", config.getFullVersion(), android.os.Build.VERSION.RELEASE));

				// perform request
				switch(method) {
					case PUT: 
						resp = buildPutRequest(url, newHeaders, body);
						break;
					case POST:
						resp = buildPostRequest(url, newHeaders, body);
						break;
					case GET:
						resp = buildGetRequest(url, newHeaders);
						break;
					case HEAD:
						resp = buildHeadRequest(url, newHeaders);
						break;
					case DELETE:
						resp = buildDeleteRequest(url, newHeaders, body);
						break;
					case PATCH:
						resp = buildPatchRequest(url, newHeaders, body);
						break;
					case BO_GET:
						resp = buildGetRequest(url, newHeaders);
						break;
					// All seven METHOD constants have a case, so this branch is reached only if a
					// constant is added without one.
					default:
						SyncLog.error("HttpManager", String.format("(%s) not support perform method(%s), requestUrl(%s)", tag, method.name(), url));
						throw new ErrorException("not support perform method", 11106);
				}
				}

				// Save current call
				putCall(tag, resp);

				// Process response
				com.squareup.okhttp.Response response = resp.execute();
				// The Call was registered under tag before resp.execute() blocked, so cancelCall
				// from another thread can abort it; a null response is reported as 11091.
				if (response == null) {
					SyncLog.error("HttpManager", String.format("(%s) perform method(%s), requestUrl(%s) response null", tag, method.name(), url));
					throw new ErrorException("response null", 11091);
				}

				HttpResponse ret;
				// HttpResponse reads the response, passing along targetFile and the callback; the
				// finally block closes the body even if that reading throws.
				try {
					ret = new HttpResponse(this, tag, response, targetFile, l);
				} finally {
					response.body().close();
				}

				// convert server internal error status code
				convertInternalError(ret);

				// Only 200, 201 and 204 count as success here. A 302 is logged as a warning
				// because BO_GET may follow it, and other statuses are only logged unless the
				// checks below throw.
				if (ret.getStatusCode() != HttpURLConnection.HTTP_OK
						&& ret.getStatusCode() != HttpURLConnection.HTTP_CREATED
						&& ret.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT) {
					if (ret.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
						SyncLog.warn("HttpManager", String.format("(%s) perform method(%s), requestUrl(%s) statusCode(%d)",
								tag, method.name(), url, ret.getStatusCode()));
					} else {
						SyncLog.error("HttpManager", String.format("(%s) perform method(%s), requestUrl(%s) statusCode(%d)",
								tag, method.name(), url, ret.getStatusCode()));
					}
				}

				// handle unauthorized
				if (needAuth && ret.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					// Cookies are cleared before the re-login so it does not send the old session
					// cookies. Without a remembered login the 401 becomes error 11089 at once;
					// otherwise performAuth repeats the request with needAuth false, so a second
					// 401 is not retried.
					clearCookies();
					AbstractLoginParam loginParam = account.getLoginParam();
					if (loginParam == null || !loginParam.isRemember()) {
						throw new ErrorException("unauthorized", 11089);
					} else {
						ret = performAuth(loginParam, method, tag, url, newHeaders, body, connectTimeOut, readTimeOut, targetFile, l);
					}
				}

				// A 401 reaching this point came from a request with needAuth false or from the
				// repeated request after re-login.
				if (ret.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					throw new ErrorException("unauthorized", 11089);
				}

				if (ret.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
					throw new ErrorException("forbidden", 11085);
				}

				// handle redirect
				if (method.equals(METHOD.BO_GET) && ret.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					// followRedirect returns the reply of the redirected GET, and the checks below
					// then apply to that reply.
					ret = followRedirect(ret, method, url, newHeaders, body, connectTimeOut, readTimeOut, needAuth, targetFile, l);
				}

				// handle empty body
				if (ret.getStatusCode() == HttpURLConnection.HTTP_OK && targetFile == null && ret.getBody() == null) {
					// A 200 with no body is an error only when no targetFile was passed.
					throw new ErrorException("response empty entity", 11092);
				}

				return ret;

			} catch (Exception e) {
				// Each failure is logged and rethrown. A partly written download target is deleted
				// for GET and BO_GET only, so a file given to PUT or POST as an upload source is
				// kept.
				e.printStackTrace();
				SyncLog.error("HttpManager", String.format("(%s) perform method(%s), requestUrl(%s) Exception(%s)",
						tag, method, url, e.toString()));

				// remove the incomplete download target
				if ((method.equals(METHOD.GET) || method.equals(METHOD.BO_GET))
						&& targetFile != null && targetFile.exists()) {
					targetFile.delete();
				}
				throw e;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/*
	 * Login, and return session token.
	 */
	String saveLogin(String tag, String url, AbstractLoginParam loginParam) throws ErrorException {
		// needAuth is false here, so a 401 from the login post throws 11089 inside execute instead
		// of calling performAuth, which itself calls saveLogin.
		try {
			// Post login params
			com.squareup.okhttp.RequestBody entity = new com.squareup.okhttp.FormEncodingBuilder().add("loginName", loginParam.getLoginName())
					.add("password", loginParam.getLoginSecret())
					.add("REALM", config.getPlatformId())
					.add("SERVICE", config.getEncodedData())
					.build();
			HttpResponse resp = execute(METHOD.POST, tag, url, null, entity, 0, 0, false,
					null, null);

			// Any status other than 200 that did not already throw in execute is reported as
			// 10004.
			if (resp.getStatusCode() != HttpURLConnection.HTTP_OK) {
				throw new ErrorException("service unavailable", 10004);
			}

			// Parse login response
			JSONObject json = new JSONObject(resp.getBody());
			String errcode = JsonUtils.optString(json, "Code");
			String sessionToken = JsonUtils.optString(json, "sessiontoken");
			// The token field depends on the server version: below 2 it is "sessiontoken", at 2 or
			// more it is "token".
			if (account.getServerVersion() >= 2) {
				sessionToken = JsonUtils.optString(json, "token");
			}

			String status = JsonUtils.optString(json, "Status");
			if (status == null) {
				throw new ErrorException("status is null", 11106);
			}

			// Only a Status of "Error" in any letter case fails; any other Status value leads to
			// the token being stored.
			if (status.equalsIgnoreCase("Error")) {
				SyncLog.error("HttpManager", String.format("(%s) login error code(%s)", tag, errcode));
				// Server error codes map to ErrorException codes: ACCOUNT_NOT_YET_ACTIVATED 11088,
				// LOGIN_INVALID, NO_ACCOUNT or NO_EMAIL 10002, ACCOUNT_LOCKED 10003,
				// SERVICE_UNAVAILABLE 10004, ACCOUNT_EXPIRED 11104, and anything else or a missing
				// code 11106.
				if (errcode != null) {
					if (errcode.equalsIgnoreCase("ACCOUNT_NOT_YET_ACTIVATED")) {
						throw new ErrorException("account not yet activated", 11088);
					} else if (errcode.equalsIgnoreCase("LOGIN_INVALID") || errcode.equalsIgnoreCase("NO_ACCOUNT") || errcode.equalsIgnoreCase("NO_EMAIL")) {
						throw new ErrorException("invaild account or password", 10002);
					} else if (errcode.equalsIgnoreCase("ACCOUNT_LOCKED")) {
						throw new ErrorException("account locked", 10003);
					} else if (errcode.equalsIgnoreCase("SERVICE_UNAVAILABLE")) {
						throw new ErrorException("service unavailable", 10004);
					} else if (errcode.equalsIgnoreCase("ACCOUNT_EXPIRED")) {
						throw new ErrorException("unknown host", 11104);
					} else {
						throw new ErrorException("unknown error", 11106);
					}
				} else {
					throw new ErrorException("unknown error", 11106);
				}
			}

			// The token is saved in the preferences before it is returned, so later requests can
			// read it from there.
			account.setSessionToken(sessionToken);
			return sessionToken;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ErrorException("parse json error", 11081);
		}
	}

	void putCall(String tag, com.squareup.okhttp.Call call) {
		callMap.remove(tag);
		callMap.put(tag, call);
	}

	/**
	 * A tag with no entry is ignored; a cancelled Call stays in the map, so isCallDone then
	 * returns true for it.
	 */
	void cancelCall(String tag) {
		if (callMap.containsKey(tag)) {
			((com.squareup.okhttp.Call)callMap.get(tag)).cancel();
		}
	}

	/**
	 * Entries are only replaced by putCall and never removed, so a tag counts as done only if it
	 * never had a Call or its last Call was cancelled.
	 */
	boolean isCallDone(String tag) {
		return !callMap.containsKey(tag) || ((com.squareup.okhttp.Call)callMap.get(tag)).isCanceled();
	}

	com.squareup.okhttp.Call getCall(String tag) {
		return buildPostRequest(tag, null, null);
	}

	/*
	 * Log in again and repeat the request.
	 */
	private HttpResponse performAuth(AbstractLoginParam loginParam, METHOD method, String tag, String url, Map headers, com.squareup.okhttp.RequestBody body, long connectTimeOut, long readTimeOut, File targetFile, ProgressCallback l) throws ErrorException {
		// The login URL is the login parameter's host URL followed by the user email of the
		// provider chosen for the server version.
		SyncLog.debug("HttpManager", String.format("(%s) performAuth method(%s), requestUrl(%s)", tag, method.name(), url));
		BaseSyncProvider session = config.selectProvider(account.getServerVersion());
		SboxProviderImpl sbox = SboxProviderImpl.getInstance();

		// Must login first
		saveLogin(tag, loginParam.getServerHostUrl() + session.getUserEmail(), loginParam);

		// record & re-login sbox
		boolean sboxOldLoggedIn = sbox.isLoggedIn();
		session.setSessionToken(tag);
		boolean sboxNewLoggedIn = sbox.isLoggedIn();
		// The sbox login state is compared before and after the token change; only when it changed
		// and now differs from the user's sbox preference is a login or logout job started.
		if (sboxOldLoggedIn != sboxNewLoggedIn) {
			boolean userWantSboxLogin = account.isSboxLogin();
			if (!userWantSboxLogin && sbox.isLoggedIn()) {
				sbox.startLogoutJob(tag);
			} else if (userWantSboxLogin && !sbox.isLoggedIn()) {
				sbox.startLoginJob(tag);
			}
		}

		// The original headers, body, timeouts and target file are reused, with needAuth false to
		// prevent another re-login.
		return execute(method, tag, url, headers, body, connectTimeOut, readTimeOut, false, targetFile, l);
	}

	/*
	 * Follow a 302 redirect of a BO_GET request.
	 */
	private int MAX_REDIRECT_TIMES = 1;
	/**
	 * With MAX_REDIRECT_TIMES at 1 the loop makes at most one hop. For example, a BO_GET answered
	 * 302 with Location X becomes a GET of X; if X answers 302 again, the loop ends, the error is
	 * logged and that 302 is returned.
	 */
	private HttpResponse followRedirect(HttpResponse redirectResponse, METHOD originalMethod, String originalUrl, Map headers, com.squareup.okhttp.RequestBody body, long connectTimeOut, long readTimeOut, boolean needAuth, File targetFile, ProgressCallback l) throws ErrorException {
		if (originalMethod.equals(METHOD.BO_GET)) {
			HttpResponse ret = redirectResponse;
			HttpResponse tmp = null;
			Map tmpHeader = headers;
			for (int i = 1; i <= MAX_REDIRECT_TIMES; i++) {
				if (ret.getStatusCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
					break;
				}
				// The Location header is read from the reply's header map, and a missing value is
				// reported as 11106.
				String redirectLocation = (String) ret.getHeaders().get("Location");
				if (redirectLocation == null) {
					throw new ErrorException("redirect location null", 11106);
				}

				SyncLog.warn("HttpManager", String.format("(%s) method(%s) get redirect location(%s)", redirectResponse.getUrl(), originalMethod.name(), redirectLocation));

				// follow the redirect location, and change method to GET
				METHOD newMethod = METHOD.GET;
				try {
					// The redirected request is recorded in callMap under the first reply's URL,
					// not under the original tag.
					tmp = execute(newMethod, redirectResponse.getUrl(), redirectLocation, tmpHeader, body, connectTimeOut, readTimeOut, needAuth, targetFile, l);
				} catch (Exception e) {
					// execute() passes checked exceptions on undeclared, so SSL errors are picked out here
					if (!(e instanceof SSLPeerUnverifiedException) && !(e instanceof SSLHandshakeException)) {
						throw e;
					}
					// On an SSL failure at the new location, the original URL is fetched again as
					// a GET, with a header asking the server not to redirect; the header is added
					// to the same map the caller passed in.
					if (tmpHeader == null) tmpHeader = new HashMap();
					tmpHeader.put("X-Humyo-BoRedirect", "no");
					SyncLog.warn("HttpManager", String.format("(%s) method(%s) redirect ssl error, get from requestUrl(%s)", redirectResponse.getUrl(), newMethod.name(), originalUrl));
					tmp = execute(newMethod, redirectResponse.getUrl(), originalUrl, tmpHeader, body, connectTimeOut, readTimeOut, needAuth, targetFile, l);
				} finally {
					// ret takes the redirected reply, so the status check at the top of the loop
					// and after it looks at the newest response.
					ret = tmp;
				}
			}
			if (ret.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				SyncLog.error("HttpManager", String.format("(%s) can not handle redirect!", redirectResponse.getUrl()));
			}
			return ret;
		}
		return redirectResponse;
	}

	/**
	 * Each builder copies every header entry as a String key and value; entries that are not
	 * Strings fail the cast.
	 */
	private com.squareup.okhttp.Call buildPutRequest(String url, Map headers, com.squareup.okhttp.RequestBody body) {
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
		if (headers != null) {
			Set<Map.Entry> set = (Set<Map.Entry>)headers.entrySet();
			for (Map.Entry entry : set) {
				builder.addHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}
		builder.url(url);

		if (body != null) {
			builder.put(body);
		}

		return client.newCall(builder.build());
	}

	private com.squareup.okhttp.Call buildPostRequest(String url, Map headers, com.squareup.okhttp.RequestBody body) {
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
		if (headers != null) {
			Set<Map.Entry> set = (Set<Map.Entry>)headers.entrySet();
			for (Map.Entry entry : set) {
				builder.addHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}
		builder.url(url);

		if (body != null) {
			builder.post(body);
		}

		return client.newCall(builder.build());
	}

	private com.squareup.okhttp.Call buildGetRequest(String url, Map headers) {
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
		if (headers != null) {
			Set<Map.Entry> set = (Set<Map.Entry>)headers.entrySet();
			for (Map.Entry entry : set) {
				builder.addHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}
		builder.url(url);

		return client.newCall(builder.build());
	}

	private com.squareup.okhttp.Call buildHeadRequest(String url, Map headers) {
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
		if (headers != null) {
			Set<Map.Entry> set = (Set<Map.Entry>)headers.entrySet();
			for (Map.Entry entry : set) {
				builder.addHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}
		builder.url(url);

		builder.head();

		return client.newCall(builder.build());
	}

	private com.squareup.okhttp.Call buildDeleteRequest(String url, Map headers, com.squareup.okhttp.RequestBody body) {
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
		if (headers != null) {
			Set<Map.Entry> set = (Set<Map.Entry>)headers.entrySet();
			for (Map.Entry entry : set) {
				builder.addHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}
		builder.url(url);

		if (body != null) {
			// DELETE is sent with the given body when there is one, otherwise without a body.
			builder.delete(body);
		} else {
			builder.delete();
		}

		return client.newCall(builder.build());
	}

	private com.squareup.okhttp.Call buildPatchRequest(String url, Map headers, com.squareup.okhttp.RequestBody body) {
		com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
		if (headers != null) {
			Set<Map.Entry> set = (Set<Map.Entry>)headers.entrySet();
			for (Map.Entry entry : set) {
				builder.addHeader((String)entry.getKey(), (String)entry.getValue());
			}
		}
		builder.url(url);

		if (body != null) {
			builder.patch(body);
		}

		return client.newCall(builder.build());
	}

	/**
	 * A 200 whose JSON body has Code "Internal error" in any letter case is rewritten to 500, so
	 * execute logs it as a failure and returns it without throwing. A body that is not JSON only
	 * prints the exception and keeps the status.
	 */
	private void convertInternalError(HttpResponse resp) {
		try {
			if (resp.getStatusCode() == HttpURLConnection.HTTP_OK && resp.getBody() != null) {
				JSONObject json = new JSONObject(resp.getBody());
				String errcode = JsonUtils.optString(json, "Code");
				if (errcode != null && errcode.equalsIgnoreCase("Internal error")) {
					resp.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
					SyncLog.error("HttpManager", String.format("(%s) server internal error, convert status code to (%d)",
							resp.getUrl(), resp.getStatusCode()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at compile time, so the throwable is thrown as-is without a
		// checked-exception declaration; the RuntimeException return type lets callers write
		// "throw sneakyThrow(t)".
		throw (T) thrown;
	}

	/**
	 * Used by init only when certificate checks are skipped.
	 */
	private final TrustManager[] trustManagers = new TrustManager[]{
            new TrustAllManager()};

	// accepts every certificate
	private class TrustAllManager implements X509TrustManager {
		
		/**
		 * An empty body throws nothing, so every client chain is accepted.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		/**
		 * An empty body throws nothing, so every server chain is accepted whatever its issuer or
		 * validity.
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns null instead of an array of accepted issuers.
			return null;
		}

	}

	// accepts every host name
	private class AllowAllHostnameVerifier implements HostnameVerifier {
		
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Returns true for every host name and session, so no name check is made.
			return true;
		}
	}
}
