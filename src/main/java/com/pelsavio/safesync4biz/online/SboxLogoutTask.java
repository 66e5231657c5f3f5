/*
 * Listens for the sync-done event that matches the job's pending request, clears that request id
 * and finishes the job with the stored callback.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.SyncDoneDispatcher;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

/**
 * Final step after a logout; the result is only logged, and the chain finishes either way.
 */
class SboxLogoutTask extends SyncDoneDispatcher
{
    final SyncJob syncJob;
    final HumyoSession callback;

    SboxLogoutTask(SyncJob syncJob, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.callback = callback;
    }

    @Override
    public void onSyncDone(String requestUri, int message)
    {
        // Because requestId is cleared below, a repeated or unrelated event is ignored, so finish
        // runs at most once per request.
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            syncJob.requestId = null;

            if (message != 10193)
            {
                SafeSyncLog.logError("OnlineSyncJob", "logoutSbox fail message: " + message);
            }

            syncJob.finish(callback);
        }
    }
}
