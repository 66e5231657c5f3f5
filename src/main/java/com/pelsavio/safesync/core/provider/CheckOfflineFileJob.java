/*
 * Checks one offline file against the server with a ranged HEAD request and reports whether its
 * offline status changed. A 200 or 404 answer, and error 11085, go to applyResult, which rebuilds
 * the remote state and lets OfflineProviderImpl update the record. The result code is 10211 when
 * the status changed and 10213 when it did not. Any other status raises 11093, which the
 * ErrorException catch rethrows; unexpected exceptions and onException send 10212.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

import java.util.Map;

public class CheckOfflineFileJob extends BaseTask {

	final WebApiProvider provider;

	CheckOfflineFileJob(WebApiProvider api, String sessionId, String url, OfflineFileRecord offlineFileInfo,
			long rangeStart, long rangeEnd, Handler handler, EventListener listener) {
		super(sessionId, url, handler, listener);
		this.provider = api;
		this.offlineFileInfo = ((OfflineFileInfoImpl) offlineFileInfo);
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	@Override
	final void execute() throws ErrorException {
		HttpResponse response = null;

		try {
			response = http.request(HttpManager.METHOD.HEAD, account, url, rangeStart, rangeEnd);

			int code = response.getStatusCode();
			if (code != 200 && code != 404) {
				throw new ErrorException(11093);
			} else {
				applyResult(response.getStatusCode(), response.getHeaders());
			}
		} catch (ErrorException errExp) {
			if (errExp.getCode() == 11085) {
				applyResult(11085, null);
			} else {
				throw errExp;
			}
		} catch (Exception excp) {
			excp.printStackTrace();
			setResultAndSend(10212, offlineFileInfo);
		}

	}

	@Override
	final void onException(ErrorException errExp) {
		setResultAndSend(10212, offlineFileInfo);
	}

	private void applyResult(int statusCode, Map headers) {
		OfflineProvider.OfflineStatus oldStatus = offlineFileInfo.getStatus();

		// update remote status and offline status
		String localFullName = url.replace(provider.appConfig.getServerUrl(), "");
		RemoteFileInfo newRemoteStatus = RemoteFileInfo.getInstance(statusCode, localFullName, headers);
		OfflineProviderImpl.getInstance().updateStatus(newRemoteStatus, offlineFileInfo, oldStatus);
		if (!oldStatus.equals(offlineFileInfo.getStatus())) {
			SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) check offline file success", account));
			setResultAndSend(10211, offlineFileInfo);
		} else {
			SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) check offline file same", account));
			setResultAndSend(10213, offlineFileInfo);
		}
	}

	private OfflineFileInfoImpl offlineFileInfo = null;
	private long rangeStart = 0;
	private long rangeEnd = 0;
}
