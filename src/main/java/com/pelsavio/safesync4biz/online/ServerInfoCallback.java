/*
 * First reply handler in the sync chain, for the server information request. Codes 10023, 10024
 * and 10025 show ServerUpdateDialogFragment and start no further step. Otherwise code 10021 stores
 * the server and API versions in serverInfo, any other code is logged, and syncRootDir is
 * requested.
 */
package com.pelsavio.safesync4biz.online;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.CalendarDispatcher;
import com.pelsavio.safesync.core.response.ServerSettings;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.ServerUpdateDialogFragment;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class ServerInfoCallback extends CalendarDispatcher
{
    final SyncJob syncJob;
    final Handler handler;
    final HumyoSession callback;

    ServerInfoCallback(SyncJob syncJob, Handler handler, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onCalendar(String requestUri, int message, ServerSettings result)
    {
        // Only the reply to the current request is handled; any other is ignored.
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            syncJob.requestId = null;

            // This branch neither requests the next step nor calls finish, so the chain stops here
            // and the session callback gets no onFinished from this reply.
            if ((message == 10023) || (message == 10024)
                    || (message == 10025))
            {
                SafeSyncLog.logError("OnlineSyncJob",
                        String.format("syncServerInfo logout message(%d)!", message));

                ServerUpdateDialogFragment df = ServerUpdateDialogFragment.newInstance(syncJob.fragment,
                        24);
                FragmentUtils.showFragment(syncJob.fragment.getFragmentManager(), df, "ServerUpdateDlgFragment");
            }
            else
            {
                if (message == 10021)
                {
                    syncJob.serverInfo.setServerVersion(result.serverVersion);
                    syncJob.serverInfo.setApiVersion(result.apiVersion);
                }
                else
                {
                    SafeSyncLog.logError("OnlineSyncJob", "syncServerInfo fail message: " + message);
                }
                syncJob.syncRootDir(handler, callback);
            }
        }
    }
}
