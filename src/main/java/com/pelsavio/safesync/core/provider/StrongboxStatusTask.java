/*
 * Fetches the strongbox license status and saves the type, the status and whether encryption is on
 * into prefs. On a status other than 200, prefs are reset to no encryption with empty type and
 * status before 10032 is sent, so earlier values are not kept after a failed check.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StrongboxStatusTask extends BaseTask {
    final WebApiProvider context;
    
    StrongboxStatusTask(final WebApiProvider context, final String account, final String url, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
    }
    
    @Override
    final void execute() throws JSONException {
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url);
        int hStatus = hresponse.getStatusCode();
        if (hStatus != 200) {
            context.prefs.setUseEncrypt(false);
            context.prefs.setStrongboxStatus("");
            context.prefs.setStrongboxType("");
            this.sendError(10032);
        } else {
            Bundle resultBundle = this.parseStatus(hresponse.getBody());
            context.prefs.setStrongboxType(resultBundle.getString("type"));
            context.prefs.setStrongboxStatus(resultBundle.getString("status"));
            // The false default is only a guard, because parseStatus always puts isEnable.
            context.prefs.setUseEncrypt(resultBundle.getBoolean("isEnable", false));
            SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get strongbox status success", this.account));
            // Only prefs carry the result; no payload is sent.
            this.setResultAndSend(10031, null);
        }
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10032);
    }
    
    private Bundle parseStatus(String responseBody) throws JSONException {
        JSONObject jo = new JSONObject(responseBody);
        String licStatus;
        String licType = JsonUtils.optString(jo, "type");
        // The text null is handled like a missing or empty value, and all three fall back to
        // Trial.
        if (licType == null || licType.equals("null") || licType.length() == 0) {
            licType = "Trial";
        }
        licStatus = JsonUtils.optString(jo, "license_status");
        if (licStatus == null || licStatus.equals("null") || licStatus.length() == 0) {
            licStatus = "NonActivated";
        }
        // Encryption is on only for an activated license with a non-zero switches value. A status
        // of NonActivated, which is also the fallback for a missing status, gives false whatever
        // switches holds; any other status gives false with switches 0 and true with switches 3.
        boolean isEnabled = licStatus.equals("NonActivated") ? false : (JsonUtils.optInt(jo, "switches") == 0 ? false : true);
        Bundle resultBundle = new Bundle();
        resultBundle.putString("type", licType);
        resultBundle.putString("status", licStatus);
        resultBundle.putBoolean("isEnable", isEnabled);
        return resultBundle;
    }
}
