/*
 * Step of the sync chain that reads the mobile settings. A reply matching the job's requestId with
 * code 10201 stores the auto-check and share-link lockdown flags in serverInfo. Any other code is
 * only logged, and syncPolicy is requested either way.
 */
package com.pelsavio.safesync4biz.online;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.SyncInfoDispatcher;
import com.pelsavio.safesync.core.response.ToggleSettings;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class MobileSettingsCallback extends SyncInfoDispatcher
{
    final SyncJob syncJob;
    final Handler handler;
    final HumyoSession callback;

    MobileSettingsCallback(SyncJob syncJob, Handler handler, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onSyncInfo(String requestUri, int message, ToggleSettings result)
    {
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            syncJob.requestId = null;

            if (message == 10201)
            {
                syncJob.serverInfo.setAutoCheckDownload(result.autoCheck);
                syncJob.serverInfo.setShareLinkLockdown(result.sharelinkLockdown);
            }
            else
            {
                SafeSyncLog.logError("OnlineSyncJob", "syncMobileSettings fail message: " + message);
            }

            // Called on success and failure alike, so a settings error does not stop the later
            // policy and sbox steps.
            syncJob.syncPolicy(handler, callback);
        }
    }
}
