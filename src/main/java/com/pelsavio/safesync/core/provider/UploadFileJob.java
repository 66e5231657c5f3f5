/*
 * Uploads a local file to a remote directory with a PUT, first choosing a remote name that does
 * not clash with an existing file. Progress goes through UploadProgressListener, and start and
 * finish are posted with codes 10061 and 10063. On failure the local file is deleted if requested,
 * a remote copy whose Last-Modified passes FileUtils.isEpochTime is removed, and the exception is
 * rethrown for onException to map with 10064 as fallback.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadFileJob extends BaseTask{
	final WebApiProvider provider;
	private String remoteDir;
	private String fileName;
	private String localPath;
	private boolean deleteLocal;
	
	UploadFileJob(WebApiProvider provider, String key, String localPath, String remoteDir, String fileName, boolean deleteLocal, Handler handler, EventListener listener) {
		// No base URL is passed; the upload target is built from remoteDir and fileName instead.
		super(key, null, handler, listener);
		this.provider = provider;
		this.remoteDir = remoteDir;
		this.fileName = fileName;
		this.localPath = localPath;
		this.deleteLocal = deleteLocal;
	}
	
	@Override
	final void execute(){
		File localFile = new File(localPath);
		String fullName = null;
		
		try{
			// The field is overwritten with the chosen name, so from here on it holds the resolved
			// name.
			fileName = resolveUniqueName(account, remoteDir, fileName);

			fullName = remoteDir + fileName;
			
			// Here listener is the inherited field; the local listener declared below shadows it
			// only from that line onward.
			if (handler != null && listener != null){
				Parcel parcel = new Parcel();
				parcel.setKey(account);
				RandomUtil.postCallback(handler, listener, 10061, parcel);
			}
			ProgressCallback listener = new UploadProgressListener(this);
			
			// the parent dir on web may not exist, server will create if necessary if set this header
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("X-Humyo-Create-Dirs", "1");
			
			http.requestWithFile(HttpManager.METHOD.PUT, account, fullName, extraHeaders, localFile, listener);
			
			// With deleteLocal set, the local file is removed whether the upload succeeds or
			// fails.
			if (this.deleteLocal) {
				if (localFile.exists()) {
					localFile.delete();
				}
			}
			
			SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) upload file success", account));

			setResultAndSend(10063, null);
		}
		catch(Exception e){
			e.printStackTrace();
			if (this.deleteLocal) {
				if (localFile.exists()) {
					localFile.delete();
				}
			}
			
			HttpResponse head = null;
			
			// fullName is still null if resolveUniqueName threw, and then there is no remote file
			// to check.
			if (fullName != null) {
				head = http.request(HttpManager.METHOD.HEAD, account, fullName);
			}
			if (head != null) {
				int statusCode = head.getStatusCode();
				if (statusCode == 200) {
					// check vo header
					Map<String,String> headers = head.getHeaders();
					String lastModified = headers.get("Last-Modified");
					// Only a remote file whose Last-Modified passes isEpochTime is deleted; any
					// other existing file is left alone.
					if (FileUtils.isEpochTime(lastModified)) {
						// delete remote file
						HttpResponse del = http.request(HttpManager.METHOD.DELETE, account, fullName);
						if (del.getStatusCode() == 204) {
							SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) delete remote partial succ", account));
						}
						else {
							SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) delete remote partial fail", account));
						}
					}
				}
			}
			throw e;
		}
	}
	
	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10064);
	}

	
	private String resolveUniqueName(String key, String parentDir, String fileName)
	{
		int retryCount;
		// Up to 501 HEAD requests are made; each numbered name is built from the original
		// fileName, not the previous try, so a clash on try 1 leads to buildNumberedName(fileName,
		// "1").
		int maxRetry = 501;
		
		String tryName = fileName;
		for (retryCount = 1; retryCount <= maxRetry; ++retryCount)
		{
			String url = parentDir + tryName;
			
			HttpResponse rep = http.request(HttpManager.METHOD.HEAD, key, url);
			// 404 means the name is free; any other status, including error statuses, counts as a
			// clash unless Last-Modified passes isEpochTime.
			if (rep.getStatusCode() == 404) {
				break;
			}
			
			// check vo header
			Map<String,String> headers = rep.getHeaders();
			String lastModified = headers.get("Last-Modified");
		
			if (FileUtils.isEpochTime(lastModified))
			{
				break; // found existed file, maybe be a partial truncated file, continue to write
			}
			
			tryName = FileUtils.buildNumberedName(fileName, String.valueOf(retryCount));
			
			// After the last try the original name is used anyway, so the PUT targets the existing
			// file.
			if (retryCount == maxRetry) {
				tryName = fileName;
				SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) conflict and over max retry time filename(%s)", account, fileName));
			} else {
				SyncLog.warn(BaseSyncProvider.logTag, String.format("(%s) conflict conflict to gen newFullName(%s)", account, tryName));
			}
		}
		
		SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) upload fullname(%s)", account, tryName));
		return tryName;
	}
}
