/*
 * Reads the auto_check and sharelink_lockdown booleans from a GET on url and sends them in a
 * Bundle with 10201. A status other than 200 is not thrown but sent directly as 10202 with no
 * payload, the same code that onException uses as its fallback.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSettingsTask extends BaseTask {
    final WebApiProvider context;
    
    MobileSettingsTask(final WebApiProvider context, final String account, final String url, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
    }
    
    @Override
    final void execute() throws JSONException {
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url);
        int hStatus = hresponse.getStatusCode();
        if (hStatus != 200) {
            this.setResultAndSend(10202, null);
        } else {
            // A body that is not a JSON object makes the constructor throw JSONException, which
            // execute declares rather than handles.
            JSONObject jo = new JSONObject(hresponse.getBody());
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("auto_check", JsonUtils.optBoolean(jo, "auto_check"));
            resultBundle.putBoolean("sharelink_lockdown", JsonUtils.optBoolean(jo, "sharelink_lockdown"));
            SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get mobile settings success", this.account));
            this.setResultAndSend(10201, resultBundle);
        }
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10202);
    }
}
