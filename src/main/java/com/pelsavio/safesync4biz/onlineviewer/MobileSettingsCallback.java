/*
 * Handles the reply to the mobile-settings request started by fetchMobileSettings, storing its
 * auto-check and share-link lockdown flags in the owner's preferences. It then requests the share
 * policy, whose reply goes to a PolicyCallback that holds this object. The policy request is sent
 * whether or not the settings reply was message 10201.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.response.ToggleSettings;
import com.pelsavio.safesync.core.dispatch.SyncInfoDispatcher;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class MobileSettingsCallback extends SyncInfoDispatcher {

    final OnlineViewerFragment owner;
    final Action callback;

    MobileSettingsCallback(OnlineViewerFragment owner, Action callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSyncInfo(String taskId, int message, ToggleSettings info) {
        // Only the response to the tracked task is handled; any other is ignored.
        if (owner.pendingTaskId != null && taskId.equals(owner.pendingTaskId)) {

            // Clearing the id first means a second reply for the same task fails the check above
            // until the policy task id replaces it.
            owner.pendingTaskId = null;

            if (message == 10201) {
                owner.policyStore.setAutoCheckDownload(info.autoCheck);
                owner.policyStore.setShareLinkLockdown(info.sharelinkLockdown);
            } else {
                SafeSyncLog.logError("OnlineViewerFragment",
                    "MobileSettingsCallback fail message: " + message);
            }

            // Fetch share policy.
            owner.pendingTaskId = owner.syncProvider.getPolicy(owner.handler, new PolicyCallback(this), true);
        }
    }
}
