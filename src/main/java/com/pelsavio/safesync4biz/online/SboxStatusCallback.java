/*
 * Step of the sync chain that checks the sbox state and decides the last action. With code 10031
 * it compares the sbox manager's logged-in and connected flags: logged in but not connected starts
 * loginSbox, connected but not logged in starts logoutSbox, and any other pair, or any other code,
 * ends the chain through finish.
 */
package com.pelsavio.safesync4biz.online;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.FinishDispatcher;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class SboxStatusCallback extends FinishDispatcher
{
    final SyncJob syncJob;
    final Handler handler;
    final HumyoSession callback;

    SboxStatusCallback(SyncJob syncJob, Handler handler, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onFinish(String requestUri, int message)
    {
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            syncJob.requestId = null;

            if (message == 10031)
            {
                // Both flags true or both false means the two states already agree, so the else
                // branch finishes without a login or logout.
                if ((syncJob.sboxManager.isLoggedIn()) && (!syncJob.sboxManager.isConnected()))
                {
                    syncJob.loginSbox(handler, callback);
                }
                else if ((!syncJob.sboxManager.isLoggedIn()) && (syncJob.sboxManager.isConnected()))
                {
                    syncJob.logoutSbox(handler, callback);
                }
                else
                {
                    syncJob.finish(callback);
                }
            }
            else
            {
                SafeSyncLog.logError("OnlineSyncJob", "syncSboxStatus fail message: " + message);
                syncJob.finish(callback);
            }
        }
    }
}
