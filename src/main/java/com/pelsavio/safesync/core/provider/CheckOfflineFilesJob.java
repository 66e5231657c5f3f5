/*
 * Runs the offline check for each record in a list, one after another, with a ranged HEAD request
 * per file and a 500 ms pause after each. Each file gets its own result: 10211 if its offline
 * status changed, 10213 if not, and 10212 on failure. After the loop, 10214 is sent with no value.
 * Unlike the single-file job, an ErrorException other than 11085 is reported for that file and the
 * loop goes on.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CheckOfflineFilesJob extends BaseTask {

	final WebApiProvider provider;

	CheckOfflineFilesJob(WebApiProvider api, String sessionId, ArrayList fileList, long rangeStart, long rangeEnd, Handler handler,
			EventListener listener) {
		// No URL goes to the base task, because execute builds each file's URL from the server URL
		// and that file's remote path.
		super(sessionId, null, handler, listener);
		this.provider = api;
		this.fileList = fileList;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	@Override
	final void execute() throws InterruptedException {
		Iterator iter = fileList.iterator();
		while (iter.hasNext()) {
			OfflineFileRecord fileInfo = (OfflineFileRecord) iter.next();
			// Every element must be an OfflineFileInfoImpl; these casts sit outside the try, so a
			// wrong element ends the whole run.
			OfflineFileInfoImpl fileInfoImpl = (OfflineFileInfoImpl) fileInfo;
			StringBuilder sb = new StringBuilder(100);
			String url = sb.append(provider.appConfig.getServerUrl()).append(fileInfoImpl.getRemotePath()).toString();

			try {
				HttpResponse response = http.request(HttpManager.METHOD.HEAD, account, url, rangeStart, rangeEnd);

				int code = response.getStatusCode();
				if (code != 200 && code != 404) {
					throw new ErrorException(11093);
				} else {
					applyResult(fileInfoImpl, url, response.getStatusCode(), response.getHeaders());
				}
			} catch (ErrorException errExp) {
				if (errExp.getCode() == 11085) {
					applyResult(fileInfoImpl, url, 11085, null);
				} else {
					setResultAndSend(10212, fileInfoImpl);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
				SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) check offline file fail", account));
				setResultAndSend(10212, fileInfoImpl);
			}
			// The pause also follows the last file. An interrupt here escapes execute before 10214
			// is sent.
			Thread.sleep(500);
		}

		SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) check offline files finish", account));
		setResultAndSend(10214, null);
	}

	@Override
	final void onException(ErrorException errExp) {
	}

	private void applyResult(OfflineFileInfoImpl fileInfoImpl, String fileUrl, int statusCode, Map headers) {
		OfflineProvider.OfflineStatus oldStatus = fileInfoImpl.getStatus();

		// update remote status and offline status
		String localFullName = fileUrl.replace(provider.appConfig.getServerUrl(), "");
		RemoteFileInfo newRemoteStatus = RemoteFileInfo.getInstance(statusCode, localFullName, headers);
		OfflineProviderImpl.getInstance().updateStatus(newRemoteStatus, fileInfoImpl, oldStatus);
		if (!oldStatus.equals(fileInfoImpl.getStatus())) {
			SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) check offline file success", account));
			setResultAndSend(10211, fileInfoImpl);
		} else {
			SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) check offline file same", account));
			setResultAndSend(10213, fileInfoImpl);
		}
	}

	private ArrayList fileList = null;
	private long rangeStart = 0;
	private long rangeEnd = 0;
}
