/*
 * Creates a share link for a node in three HTTP steps. A HEAD on nodeUrl checks that the node is
 * still there, a form POST to url asks the server to create the link with an optional password and
 * expiry, and a GET on the link's API path fetches its public uri. Every step passes its status
 * through checkResponseCode. The POST body is reduced by parseShareLinkResponse to a Bundle whose
 * Status, Code and ShareLink decide the outcome. On success the node is marked shared and the
 * public uri is sent; otherwise an ErrorException is raised, and onException falls back to 10104.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateShareLinkTask extends BaseTask {
    final WebApiProvider context;
    private String nodeUrl = null;
    private HumyoNode node = null;
    /**
     * The constructor overwrites these defaults and may store null, in which case execute leaves
     * the password or expires field out of the form.
     */
    private String password = "";
    private String expires = "";
    private boolean passwordChanged = false;
    
    CreateShareLinkTask(final WebApiProvider context, final String account, final String url, final String nodeUrl,
            final String password, final String expires, final boolean passwordChanged, final HumyoNode node, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
        this.nodeUrl = nodeUrl;
        this.node = node;
        this.password = password;
        this.expires = expires;
        this.passwordChanged = passwordChanged;
    }
    
    @Override
    final void execute() throws ErrorException, JSONException {
        // The HEAD only confirms the node is reachable before anything is created; a 404 here
        // stops the task with the folder or file code.
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.HEAD, this.account, this.nodeUrl);
        checkResponseCode(hresponse.getStatusCode());
        
        com.squareup.okhttp.FormEncodingBuilder builder = new com.squareup.okhttp.FormEncodingBuilder();
        builder.add("action", "Create");
        builder.add("entity", "link");
        // Null leaves the field out entirely, while an empty string is still sent as an empty
        // value.
        if (this.password != null) {
            builder.add("password", this.password);
        }
        if (this.expires != null) {
            builder.add("expires", this.expires);
        }
        // Always sent, as the text true or false.
        builder.add("password_changed", String.valueOf(this.passwordChanged));
        com.squareup.okhttp.RequestBody requestBody = builder.build();
        
        hresponse = this.http.request(HttpManager.METHOD.POST, this.account, this.url, requestBody);
        checkResponseCode(hresponse.getStatusCode());
        
        Bundle resultBundle = parseShareLinkResponse(hresponse.getBody());
        String responseStatus = resultBundle.getString("Status");
        String responseCode = resultBundle.getString("Code");
        // Any Status other than Error, including unexpected text, is taken as success and goes on
        // to look for the link.
        if (responseStatus == null) {
            throw new ErrorException(10104);
        } else if (responseStatus.equalsIgnoreCase("Error")) {
            SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) share link error code(%s)", this.account, responseCode));
            // Only two server codes get their own error; any other or missing code falls through
            // to 10104.
            if (responseCode != null) {
                if (responseCode.equalsIgnoreCase("VERIFICATION_REQUIRED")) {
                    throw new ErrorException(10105);
                } else if (responseCode.equalsIgnoreCase("PERMISSION_DENIED")) {
                    throw new ErrorException(11085);
                }
            }
            throw new ErrorException(10104);
        } else {
            String shareLink = resultBundle.getString("ShareLink");
            if (shareLink == null) {
                throw new ErrorException(10104);
            }
            // second request resolves the created link to its public uri
            this.url = String.format("%s/api/v1%s?columns=shareLinkUri", this.context.appConfig.getServerUrl(), shareLink);
            hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url);
            this.checkResponseCode(hresponse.getStatusCode());
            
            JSONObject jo = new JSONObject(hresponse.getBody());
            // getString throws JSONException for a missing key, which leaves execute before the
            // null branch is reached.
            String shareLinkUrl = jo.getString("shareLinkUri");
            if (shareLinkUrl == null) {
                throw new ErrorException(10104);
            } else {
                ((HumyoNodeImplV1) node).setShared(true);
                SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) share link success", this.account));
                this.setResultAndSend(10101, shareLinkUrl);
            }
        }
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10104);
    }
    
    /**
     * Used for all three requests, so a 404 on the POST or the GET is also reported as a missing
     * folder (10103) or file (10102) according to node.isContainer(); any other status except 200
     * gives 10104.
     */
    private void checkResponseCode(int statusCode) throws ErrorException {
        if (statusCode == 404) {
            if (node.isContainer()) {
                throw new ErrorException(10103);
            } else {
                throw new ErrorException(10102);
            }
        } else if (statusCode != 200) {
            throw new ErrorException(10104);
        }
    }
    
    /**
     * Prefers the first added item's id, prefixed with "/" so it forms a path like an updated
     * item's uri. Otherwise it falls back to the first updated uri. Status uses getString, so a
     * body without it throws JSONException. A missing Code is stored as null.
     */
    private Bundle parseShareLinkResponse(String responseBody) throws JSONException {
        JSONObject jo = new JSONObject(responseBody);
        JSONArray ja;
        JSONObject jObj;
        String shareLink = null;
        // optJSONArray gives null for a missing key, and an empty array is skipped as well, so the
        // updated list is tried next.
        if ((ja = JsonUtils.optJSONArray(jo, "added")) != null && ja.length() != 0) {
            jObj = ja.getJSONObject(0);
            shareLink = "/" + JsonUtils.optString(jObj, "id");
        }
        if (shareLink == null) {
            if ((ja = JsonUtils.optJSONArray(jo, "updated")) != null && ja.length() != 0) {
                jObj = ja.getJSONObject(0);
                shareLink = JsonUtils.optString(jObj, "uri");
            }
        }
        Bundle resultBundle = new Bundle();
        resultBundle.putString("Code", jo.optString("Code", null));
        resultBundle.putString("Status", jo.getString("Status"));
        resultBundle.putString("ShareLink", shareLink);
        return resultBundle;
    }
}
