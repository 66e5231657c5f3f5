/*
 * Handles the upload-policy answer for the task of the fragment reached through FileInfoCallback.
 * On code 10041, each listed UploadPolicy field is written into the fragment's settings; any other
 * code is only logged with its value. In both cases the id is cleared and the view reset, then a
 * short toast shows the text returned by AppUtils.getShareLinkExpiration.
 */
package com.pelsavio.safesync4biz.online;

import android.widget.Toast;

import com.pelsavio.safesync.core.response.UploadPolicy;
import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class PolicyResultCallback extends DeviceInfoDispatcher {

    final FileInfoCallback owner;

    PolicyResultCallback(FileInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDeviceInfo(String taskId, int errCode, UploadPolicy policy) {
        // Events for another task id, or when no task is current, are dropped before any setting
        // changes or any toast appears.
        if (owner.owner.currentTaskId == null || !taskId.equals(owner.owner.currentTaskId))
            return;
        owner.owner.currentTaskId = null;
        owner.owner.resetView();
        switch (errCode) {
            case 10041:
                owner.owner.settings.setBlockSize(policy.maxFileSize);
                owner.owner.settings.setBlockType(policy.blockedFileTypes);
                owner.owner.settings.setBlockShareLink(policy.allowSharelink);
                owner.owner.settings.setBlockShareLinkUpload(policy.allowSharelinkUpload);
                owner.owner.settings.setShareLinkForcePassword(policy.sharelinkForcePassword);
                owner.owner.settings.setShareLinkForceExpiration(policy.sharelinkForceExpiration);
                owner.owner.settings.setShareLinkExpirationLimit(policy.sharelinkExpirationLimit);
                break;
            default:
                SafeSyncLog.logError("OnlineFragment",
                        "PolicyCallback fail message: " + errCode);
                break;
        }
        // This runs after both branches, so the toast also appears when the policy request failed.
        String shareLink = AppUtils.getShareLinkExpiration();
        AppUtils.showToastByText(owner.owner.getActivity(), shareLink, Toast.LENGTH_SHORT);
    }

}
