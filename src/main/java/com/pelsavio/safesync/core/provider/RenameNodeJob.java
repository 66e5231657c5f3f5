/*
 * Renames a node on the server with a form POST, maps HTTP and JSON error codes to ErrorExceptions
 * with 10086 as fallback, then drops the node's cached entry and renames the local node, sending
 * code 10085 with no payload.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameNodeJob extends BaseTask{
	final HumyoProvider provider;
	private HumyoNode node = null;
	private String newName = null;

	RenameNodeJob(HumyoProvider provider, String key, String url, HumyoNode node, String newName, Handler handler, EventListener listener) {
		super(key, url, handler, listener);
		this.provider = provider;
		this.node = node;
		this.newName = newName;
	}
	
	@Override
	final void execute() throws ErrorException, JSONException {
		com.squareup.okhttp.FormEncodingBuilder builder = new com.squareup.okhttp.FormEncodingBuilder();
		builder.add("action", "Update");
		builder.add("name", newName);
		com.squareup.okhttp.RequestBody form = builder.build();
		HttpResponse response = http.request(HttpManager.METHOD.POST, account, url, form);
		
		int statusCode = response.getStatusCode();
		// 404 and other non-200 statuses are rejected before the body is parsed.
		if (statusCode == 404) {
			throw new ErrorException(11099);
		}
		else if (statusCode != 200) {
			throw new ErrorException(10086);
		}

		JSONObject json = new JSONObject(response.getBody());
		String code = JsonUtils.optString(json, "Code");
		String status = JsonUtils.optString(json, "Status");

		if (status == null) {
			throw new ErrorException(10086);
		}

		// Only a Status of "Error" in any case fails; any other non-null Status counts as success.
		// Unknown or missing codes end in 10086.
		if (status.equalsIgnoreCase("Error")) {
			
			SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) rename node error code(%s)", account, code));
			if (code != null) {
				if (code.equalsIgnoreCase("NAME_TAKEN")) {
					throw new ErrorException(11097);
				}
				else if (code.equalsIgnoreCase("NOT_FOUND")) {
					throw new ErrorException(11099);
				}
				else if (code.equalsIgnoreCase("PERMISSION_DENIED")) {
					throw new ErrorException(11085);
				}
			}
			throw new ErrorException(10086);
		}
		
		// The cache is cleared using the node's current URI, before the local rename below, so the
		// old entry is the one removed; folders use the directory cache keyed by URI, files the
		// file cache keyed by the full download URL.
		if(node.isContainer()){
			provider.removeDirCache(node.getUri());
		}else{
			String downloadUrlPrefix = provider.appConfig.getServerUrl() + node.getUri();			
			provider.removeFileCache(downloadUrlPrefix);	
		}		
		
		// The local name gets its ending back: encrypted files take the configured file suffix,
		// other files the extension part of their current full name; folders keep newName as is.
		if(!node.isContainer()){
			if(node.isEncrypted()){
				newName = newName + provider.appConfig.getFileSuffix();
			}else{
				String prefix = FileUtils.getExtensionWithSuffix(node.getFullName());
				newName = newName + prefix;
			}
		}
		
		((HumyoNodeImplV2) node).rename(newName);

		SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) rename node success", account));
		setResultAndSend(10085,null);
	}
	
	@Override
	final void onException(ErrorException ex) {
		handleException(ex, 10086);
	}
}
