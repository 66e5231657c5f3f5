/*
 * Deletes a node's share link by POSTing action DeleteLink to the command's URL, then checks the
 * HTTP status and after that the JSON Status. On success it clears the node's shared flag,
 * password protection and expiry locally and sends a result with no payload. Failures become
 * ErrorException codes, and onException passes 10114 as the generic fallback.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnshareLinkCommand extends BaseTask {

    final HumyoProvider manager;
    private HumyoNode node = null;

    UnshareLinkCommand(final HumyoProvider manager, final String account, final String url, final HumyoNode node, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.manager = manager;
        this.node = node;
    }

    @Override
    final void execute() throws ErrorException, JSONException {
        HttpResponse httpResponse;

        // build request body
        FormEncodingBuilder requestBody = new FormEncodingBuilder();
        requestBody.add("action", "DeleteLink");
        RequestBody formBody = requestBody.build();

        // http response
        httpResponse = this.http.request(HttpManager.METHOD.POST, this.account, this.url, formBody);
        // A 404 is mapped before any body is parsed.
        this.checkHttpStatus(httpResponse.getStatusCode());

        // check and parse response
        JSONObject json = new JSONObject(httpResponse.getBody());
        // The node's local state is reset only after both checks pass, so a failed request leaves
        // it marked shared.
        this.checkJsonStatus(json);

        ((HumyoNodeImplV2) this.node).setShared(false);
        ((HumyoNodeImplV2) this.node).setPasswordProtected(false);
        ((HumyoNodeImplV2) this.node).setExpires(0);

        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) unshare link success", this.account));
        this.setResultAndSend(10111, null);
    }

    @Override
    final void onException(final ErrorException e) {
        this.handleException(e, 10114);
    }

    private void checkHttpStatus(final int code) throws ErrorException {
        if (code == 404) {
            // The node's container flag decides which not-found code is reported.
            if (this.node.isContainer()) {
                throw new ErrorException(10113);
            } else {
                throw new ErrorException(10112);
            }
        } else if (code != 200) {
            throw new ErrorException(10114);
        }
    }

    /**
     * ENTITY_NOT_FOUND and LOCKED_DOWN each get their own code, and POLICY_VIOLATED is refined by
     * Message. A missing or unknown field falls back to 10114; for example, Status FAIL with Code
     * ENTITY_NOT_FOUND gives 10115.
     */
    private void checkJsonStatus(final JSONObject json) throws ErrorException {
        try {
            if (json == null) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) checkJsonStatus json null", this.account));
                throw new ErrorException(10114);
            }

            String status = JsonUtils.optString(json, "Status");
            if (status == null)
                throw new ErrorException(10114);

            if (!status.equals("OK")) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) checkJsonStatus fail json(%s)", this.account, json.toString()));
                String code = JsonUtils.optString(json, "Code");
                if (code == null)
                    throw new ErrorException(10114);

                switch (code) {
                    case "ENTITY_NOT_FOUND":
                        throw new ErrorException(10115);
                    case "LOCKED_DOWN":
                        throw new ErrorException(10116);
                    case "POLICY_VIOLATED":
                        String message = JsonUtils.optString(json, "Message");
                        if (message == null)
                            throw new ErrorException(10114);

                        if (message.equals("SHARELINK_DISALLOWED")) {
                            throw new ErrorException(10117);
                        } else if (message.equals("PASSWORD_REQUIRED")) {
                            throw new ErrorException(10118);
                        } else if (message.equals("EXPIRES_REQUIRED")) {
                            throw new ErrorException(10119);
                        } else if (message.equals("OVER_EXPIRATION_LIMIT")) {
                            throw new ErrorException(10120);
                        } else {
                            throw new ErrorException(10114);
                        }
                    default:
                        throw new ErrorException(10114);
                }
            }
        } catch (org.json.JSONException e) {
            // JSON errors raised while reading fields end as 10114, so callers only see
            // ErrorException.
            e.printStackTrace();
            throw new ErrorException(10114);
        }
    }
}
