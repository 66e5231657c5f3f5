/*
 * Final step of the sync chain when the sbox login runs. Whatever code the matching reply carries,
 * it ends the chain through finish; codes other than 10191 are logged first.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.SyncDispatcher;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class LoginSboxCallback extends SyncDispatcher
{
    final SyncJob syncJob;
    final HumyoSession callback;

    LoginSboxCallback(SyncJob syncJob, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.callback = callback;
    }

    @Override
    public void onSync(String requestUri, int message)
    {
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            // Cleared so that a later reply carrying this URI no longer matches.
            syncJob.requestId = null;

            if (message != 10191)
            {
                SafeSyncLog.logError("OnlineSyncJob", "loginSbox fail message: " + message);
            }

            syncJob.finish(callback);
        }
    }
}
