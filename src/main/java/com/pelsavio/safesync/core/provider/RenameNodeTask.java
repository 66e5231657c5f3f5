/*
 * Renames a node on the server with a form POST carrying action Update and the new name, then
 * applies the rename locally. The HTTP status, followed by the JSON Status and Code, decides the
 * error: known server codes map to their own ErrorException and anything else to 10086. On success
 * the node's cached data is dropped, the extension is put back on the name, and the node object is
 * renamed in place before 10085 is sent.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameNodeTask extends BaseTask {
    final WebApiProvider context;
    private HumyoNode node = null;
    private String newName = null;
    
    RenameNodeTask(final WebApiProvider context, final String account, final String url, final HumyoNode node, final String newName,
            final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
        this.node = node;
        this.newName = newName;
    }
    
    @Override
    final void execute() throws ErrorException, JSONException {
        com.squareup.okhttp.RequestBody requestBody = new com.squareup.okhttp.FormEncodingBuilder()
        .add("action", "Update")
        .add("name", this.newName)
        .build();
        
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.POST, this.account, this.url, requestBody);
        int hStatus = hresponse.getStatusCode();
        // Both a 404 status and a NOT_FOUND body code give 11099.
        if (hStatus == 404) {
            throw new ErrorException(11099);
        } else if (hStatus != 200) {
            throw new ErrorException(10086);
        }
        JSONObject jo = new JSONObject(hresponse.getBody());
        String responseCode = JsonUtils.optString(jo, "Code");
        String responseStatus = JsonUtils.optString(jo, "Status");
        // A body without Status is a failure; any Status other than Error counts as success.
        if (responseStatus == null) {
            throw new ErrorException(10086);
        } else if (responseStatus.equalsIgnoreCase("Error")) {
            SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) rename node error code(%s)", this.account, responseCode));
            if (responseCode != null) {
                if (responseCode.equalsIgnoreCase("NAME_TAKEN")) {
                    throw new ErrorException(11097);
                } else if (responseCode.equalsIgnoreCase("NOT_FOUND")) {
                    throw new ErrorException(11099);
                } else if (responseCode.equalsIgnoreCase("PERMISSION_DENIED")) {
                    throw new ErrorException(11085);
                }
            }
            throw new ErrorException(10086);
        } else {
            // A directory's cache is cleared by its bare uri, while a file's cache is cleared by
            // the server url plus the uri.
            if (node.isContainer()) {
                context.removeDirCache(node.getUri());
            } else {
                context.removeFileCache(context.appConfig.getServerUrl() + node.getUri());
            }
            // the server name has no extension, so the local one keeps the old file's extension
            if (!node.isContainer()) {
                if (node.isEncrypted()) {
                    // An encrypted file gets the configured file suffix back instead of its own
                    // extension, so new name report becomes report plus the suffix.
                    this.newName += context.appConfig.getFileSuffix();
                } else {
                    // The extension is read from the old full name and appended unchanged to the
                    // new name.
                    String suffix = FileUtils.getExtensionWithSuffix(node.getFullName());
                    this.newName += suffix;
                }
            }
            ((HumyoNodeImplV1) node).rename(this.newName);
            SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) rename node success", this.account));
            this.setResultAndSend(10085, null);
        }
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10086);
    }
}
