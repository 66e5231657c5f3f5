/*
 * Fetches the server's version document, following at most one redirect, and turns it into the
 * host, server version and API base URL stored in the shared preferences. execute chooses between
 * parsing directly and handleRedirect. parseServerInfo runs three change checks against the stored
 * values before saving anything, so a rejected server leaves the stored version and API untouched.
 * Success posts 10021 with a Bundle, and every failure ends in an ErrorException that onException
 * reports, with the generic codes folded into 10022.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

class ServerInfoTask extends BaseTask {
	final CoreFacade owner;
	ServerInfoTask(CoreFacade owner, String name, String url,
			Handler handler, EventListener listener) {
		super(name, url, handler, listener);
		this.owner = owner;
	}

	@Override
	final void execute() throws ErrorException {
		HttpResponse response = this.http.execute(HttpManager.METHOD.GET,
				this.account, this.url, null, null, 0L, 0L, false, null, null);
		int statusCode = response.getStatusCode();
		// Any status other than 200 or 302, including other redirect codes, fails with 10022.
		if ((statusCode != 200) && (statusCode != 302)) {
			throw new ErrorException(10022);
		}
		if (statusCode == 302) {
			String location = (String) response.getHeaders().get("Location");
			if (location == null) {
				throw new ErrorException(10022);
			}
			handleRedirect(location);
		} else {
			parseServerInfo(response.getBody());
		}
	}

	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10022);
	}

	private void handleRedirect(String location) throws ErrorException {
		SyncLog.debug(CoreFacade.TAG, String.format("(%s) handleRedirect location(%s)", this.account, location));
		location = URI.create(this.url).resolve(location).toString();
		if (location.contains("/api/version")) {
			this.url = location;
		} else {
			this.url = (location + "/api/version");
		}
		HttpResponse response = this.http.request(HttpManager.METHOD.GET, this.account, this.url);
		// Only one redirect is followed; a second 302 here fails with 10022.
		if (response.getStatusCode() != 200) {
			throw new ErrorException(10022);
		}
		parseServerInfo(response.getBody());
	}

	private void parseServerInfo(String response) throws ErrorException {
		try {
			JSONObject json = new JSONObject(response);
			String version = JsonUtils.optString(json, "Version");
			if (version == null) {
				throw new ErrorException(10022);
			}
			URI uri = URI.create(this.url);
			// Scheme, host and port are kept; any path in url is dropped.
			String host = uri.getScheme() + "://" + uri.getRawAuthority();
			// A non-numeric version throws NumberFormatException, which is caught below and
			// reported as 10022.
			float serverVersion = Float.parseFloat(version);
			String apiVersion = this.owner.selectProvider(serverVersion).getBaseUrl();

			// Order matters here: checkApiChanged may clear the cache and migrate offline data,
			// and it does so only after the host and version checks have passed.
			checkHostChanged(host);

			checkVersionChanged(serverVersion);

			checkApiChanged(apiVersion);

			this.owner.serverInfo.setServerVersion(serverVersion);

			this.owner.serverInfo.setApiVersion(apiVersion);

			SyncLog.info(
					CoreFacade.TAG,
					String.format( "(%s) get server info success host(%s), version(%s), apiVersion(%s)",
							this.account, host, String.valueOf(serverVersion), apiVersion));

			Bundle bundle = new Bundle();
			bundle.putString("serverHostUrl", host);
			bundle.putFloat("serverVersion", serverVersion);
			bundle.putString("apiVersion", apiVersion);
			setResultAndSend(10021, bundle);
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new ErrorException(10022);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			throw new ErrorException(10022);
		}
	}

	private void checkHostChanged(String newHost) throws ErrorException {
		String currentHost = this.owner.getServerUrl();
		if (currentHost != null && !newHost.equalsIgnoreCase(currentHost)) {
			SyncLog.error(CoreFacade.TAG, String.format("(%s) server host changed from(%s) to(%s), please logout!", this.account,
								String.valueOf(currentHost), String.valueOf(newHost)));
			throw new ErrorException(10024);
		}
	}

	private void checkVersionChanged(float newVersion) throws ErrorException {
		float currentVersion = this.owner.serverInfo.getServerVersion();
		// 0 means no version was stored. A change fails with 10023 only while a host is set;
		// otherwise it is just logged, and the new version is saved afterwards.
		if (currentVersion != 0.0F && (currentVersion != newVersion)) {
			SyncLog.warn(CoreFacade.TAG, String.format("(%s) server version changed from(%s) to(%s)!",
							this.account, String.valueOf(currentVersion), String.valueOf(newVersion)));
			if (this.owner.getServerUrl() != null) {
				SyncLog.error(CoreFacade.TAG, String.format( "(%s) server version changed, please logout!", this.account));
				throw new ErrorException(10023);
			}
		}
	}

	private void checkApiChanged(String newApi) throws ErrorException {
		String currentApi = this.owner.serverInfo.getApiVersion();
		if (currentApi != null && !newApi.equalsIgnoreCase(currentApi)) {
			SyncLog.warn(CoreFacade.TAG, String.format("(%s) server api changed from(%s) to(%s)!",
							this.account, currentApi, newApi));
			// The same rule applies to the API URL: with a host set, a change fails with 10025.
			// Without one, the cache is cleared and offline data is migrated to the new API before
			// the API is saved.
			if (this.owner.getServerUrl() != null) {
				SyncLog.error(CoreFacade.TAG, String.format("(%s) server api changed, please logout!", this.account));
				throw new ErrorException(10025);
			}
			SyncLog.warn(CoreFacade.TAG, String.format("(%s) clear cache and migrate offline data!", this.account));
			this.owner.cacheManager.clearCache();
			OfflineProviderImpl.getInstance().migrateToApiVersion(newApi);
		}
	}
}
