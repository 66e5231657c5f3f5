/*
 * Creates or updates the share link of one node by POSTing a form to the command's URL. The
 * response is checked in two steps: the HTTP status first, then the JSON Status field. Each
 * failure becomes an ErrorException code, and onException passes 10104 to handleException as the
 * fallback. On success the node is marked shared and the returned link URI is sent as the result.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkCommand extends BaseTask {
    final HumyoProvider manager;
    private HumyoNode node = null;
    private String password = null;
    private String expires = null;
    private boolean passwordProtected = false;

    ShareLinkCommand(final HumyoProvider manager, final String account, final String url, final HumyoNode node, final String password, final String expires, final boolean passwordProtected, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.manager = manager;
        this.node = node;
        this.password = password;
        this.expires = expires;
        this.passwordProtected = passwordProtected;
    }

    @Override
    final void execute() throws ErrorException, JSONException {
        HttpResponse httpResponse;

        // build request body
        FormEncodingBuilder requestBody = new FormEncodingBuilder();
        // The action follows the node's current shared flag: an unshared node gets CreateLink and
        // a shared one gets UpdateLink, so the same command serves both creation and later edits.
        if (!node.isShared()) {
            requestBody.add("action", "CreateLink");
        } else {
            requestBody.add("action", "UpdateLink");
        }
        // The password field is sent only when protection is requested, while expires is added
        // every time.
        if (this.passwordProtected) {
            requestBody.add("password", this.password);
        }
        requestBody.add("expires", this.expires);
        RequestBody formBody = requestBody.build();

        // http response
        httpResponse = this.http.request(HttpManager.METHOD.POST, this.account, this.url, formBody);
        // The status is checked before the body is read, so a 404 or other non-200 reply is never
        // parsed as JSON.
        this.checkHttpStatus(httpResponse.getStatusCode());

        // check and parse response
        JSONObject json = new JSONObject(httpResponse.getBody());
        // A Status other than OK throws here, so the lines below only see replies the server
        // reported as OK.
        this.checkJsonStatus(json);

        String shareLinkUri = JsonUtils.optString(json, "shareLinkUri");
        // A reply with Status OK but no shareLinkUri still fails, with the generic code.
        if (shareLinkUri == null) {
            SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) shareLinkUri is null", this.account));
            throw new ErrorException(10104);
        }

        // set the shared flag to true
        ((HumyoNodeImplV2) this.node).setShared(true);

        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) share link success", this.account));
        this.setResultAndSend(10101, shareLinkUri);
    }

    @Override
    final void onException(final ErrorException e) {
        this.handleException(e, 10104);
    }

    /**
     * A 404 gives one of two codes depending on whether the node is a container, any other non-200
     * status gives 10104, and 200 returns normally.
     */
    private void checkHttpStatus(final int code) throws ErrorException {
        if (code == 404) {
            if (this.node.isContainer()) {
                throw new ErrorException(10103);
            } else {
                throw new ErrorException(10102);
            }
        } else if (code != 200) {
            throw new ErrorException(10104);
        }
    }

    /**
     * Throws for a null object, a missing Status or any Status other than OK. The code is refined
     * from Code and, for POLICY_VIOLATED, from Message, and falls back to 10104 when a field is
     * missing or unknown. For example, Status FAIL with Code POLICY_VIOLATED and Message
     * PASSWORD_REQUIRED gives 10118, and Code LOCKED_DOWN gives 10116.
     */
    private void checkJsonStatus(final JSONObject json) throws ErrorException {
        try {
            if (json == null) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) checkJsonStatus json null", this.account));
                throw new ErrorException(10104);
            }

            String status = JsonUtils.optString(json, "Status");
            if (status == null)
                throw new ErrorException(10104);

            if (!status.equals("OK")) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) checkJsonStatus fail json(%s)", this.account, json.toString()));
                String code = JsonUtils.optString(json, "Code");
                if (code == null)
                    throw new ErrorException(10104);

                switch (code) {
                    case "POLICY_VIOLATED":
                        String message = JsonUtils.optString(json, "Message");
                        if (message == null)
                            throw new ErrorException(10104);

                        switch (message) {
                            case "SHARELINK_DISALLOWED":
                                throw new ErrorException(10117);
                            case "PASSWORD_REQUIRED":
                                throw new ErrorException(10118);
                            case "EXPIRES_REQUIRED":
                                throw new ErrorException(10119);
                            case "OVER_EXPIRATION_LIMIT":
                                throw new ErrorException(10120);
                            default:
                                throw new ErrorException(10104);
                        }
                    case "LOCKED_DOWN":
                        throw new ErrorException(10116);
                    default:
                        throw new ErrorException(10104);
                }
            }
        } catch (org.json.JSONException e) {
            // Any JSONException raised during the checks becomes the generic code, so callers only
            // see ErrorException.
            e.printStackTrace();
            throw new ErrorException(10104);
        }
    }
}
