/*
 * Fetches the account's policy and reduces it to a Bundle holding the blocked file types, the
 * maximum file size and whether share links are allowed, then sends it with 10041. A status other
 * than 200, and any exception while parsing or sending, becomes ErrorException 10042.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONObject;

public class PolicyFetchTask extends BaseTask {
    final WebApiProvider context;
    
    PolicyFetchTask(final WebApiProvider context, final String email, final String url, final Handler handler, final EventListener listener) {
        // The email argument serves as the task's account.
        super(email, url, handler, listener);
        this.context = context;
    }
    
    @Override
    final void execute() throws ErrorException {
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url);
        int hStatus = hresponse.getStatusCode();
        if (hStatus != 200) {
            throw new ErrorException(10042);
        } else {
            try {
                JSONObject jo = new JSONObject(hresponse.getBody());
                Bundle resultBundle = new Bundle();
                resultBundle.putString("block_file_type", JsonUtils.optString(jo, "block_file_type"));
                resultBundle.putInt("max_file_size", JsonUtils.optInt(jo, "max_file_size"));
                String sharelinkType = JsonUtils.optString(jo, "allow_sharelink");
                //allow_unsign and allow_sign both mean sharelink is allowed
                if (sharelinkType != null && (sharelinkType.equals("allow_unsign") || sharelinkType.equals("allow_sign"))) {
                    resultBundle.putBoolean("allow_sharelink", true);
                } else {
                    // Any other value, including a missing key, stores false, so an unknown
                    // setting disables share links.
                    resultBundle.putBoolean("allow_sharelink", false);
                }
                SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get policy success", this.account));
                this.setResultAndSend(10041, resultBundle);
            } catch (Exception jsone) {
                jsone.printStackTrace();
                throw new ErrorException(10042);
            }
        }
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10042);
    }
}
