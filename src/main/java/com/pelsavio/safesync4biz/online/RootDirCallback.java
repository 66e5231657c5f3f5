/*
 * Step of the sync chain that lists the root directory. The result is not used here; a code other
 * than 10051 is logged, and syncMobileSettings is requested either way.
 */
package com.pelsavio.safesync4biz.online;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class RootDirCallback extends StatusDispatcher
{
    final SyncJob syncJob;
    final Handler handler;
    final HumyoSession callback;

    RootDirCallback(SyncJob syncJob, Handler handler, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onStatus(String requestUri, int message, NamedPage result)
    {
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            syncJob.requestId = null;

            if (message != 10051)
            {
                SafeSyncLog.logError("OnlineSyncJob", "syncRootDir fail message: " + message);
            }

            // The root listing only has to run; failure never stops the chain.
            syncJob.syncMobileSettings(handler, callback);
        }
    }
}
