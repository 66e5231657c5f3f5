/*
 * Handles the share-policy reply requested by MobileSettingsCallback. It copies the upload and
 * share-link limits into the owner's preferences, then runs the action passed to
 * fetchMobileSettings. That action runs whether or not the policy was stored.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.response.UploadPolicy;
import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class PolicyCallback extends DeviceInfoDispatcher {

    final MobileSettingsCallback parent;

    PolicyCallback(MobileSettingsCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDeviceInfo(String taskId, int message, UploadPolicy info) {
        // Only the reply to the tracked task is handled; a cancelled or replaced task no longer
        // matches and is dropped.
        if (parent.owner.pendingTaskId != null && taskId.equals(parent.owner.pendingTaskId)) {

            parent.owner.pendingTaskId = null;

            // On message 10041 all seven policy values are stored; any other message leaves the
            // stored values unchanged.
            if (message == 10041) {
                parent.owner.policyStore.setBlockSize(info.maxFileSize);
                parent.owner.policyStore.setBlockType(info.blockedFileTypes);
                parent.owner.policyStore.setBlockShareLink(info.allowSharelink);
                parent.owner.policyStore.setBlockShareLinkUpload(info.allowSharelinkUpload);
                parent.owner.policyStore.setShareLinkForcePassword(info.sharelinkForcePassword);
                parent.owner.policyStore.setShareLinkForceExpiration(info.sharelinkForceExpiration);
                parent.owner.policyStore.setShareLinkExpirationLimit(info.sharelinkExpirationLimit);
            } else {
                SafeSyncLog.logError("OnlineViewerFragment", "PolicyCallback fail message: "
                    + message);
            }

            if (parent.callback != null) {
                parent.callback.execute();
            }
        }
    }
}
