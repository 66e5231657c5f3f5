/*
 * Runs the sync chain: server info, root directory, mobile settings, policy, sbox status, then
 * sbox login, sbox logout or finish. Each step sends one request and stores its ID in requestId.
 * The matching callback clears requestId and calls the next step's method on this job, so only one
 * request is pending at a time. start must be called first.
 */
package com.pelsavio.safesync4biz.online;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.SyncProvider.SortDirection;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.provider.SyncProvider.ThumbSize;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.info.HumyoConstant;

class SyncJob
{

    private final String tag = "OnlineSyncJob";

    final Fragment fragment;

    /**
     * Shared with every step callback: each one acts only on a reply whose URI equals it and
     * clears it before moving on, so late or duplicate replies are ignored.
     */
    String requestId = null;

    private final NetworkHelper sboxSettings;
    /**
     * Written by the step callbacks as results arrive; it holds what the server reported.
     */
    final AppPreferences serverInfo;
    private final CoreFacade sessionManager;
    private final SyncProvider syncProvider;
    final SboxClient sboxManager;

    SyncJob(Fragment fragment)
    {
        this.fragment = fragment;

        sboxSettings = NetworkHelper.getInstance();
        serverInfo = AppPreferences.getInstance();
        sessionManager = CoreFacade.getInstance();
        syncProvider = sessionManager.getSyncProvider();
        sboxManager = sessionManager.getAccountProvider();
    }

    void start(Handler handler, HumyoSession callback)
    {
        // With no network no request is sent and the callback finishes at once, so callers always
        // get onFinished in this case.
        if (!sboxSettings.isNetworkAvailable(true))
        {
            if (callback != null)
            {
                callback.onFinished();
            }
        }
        else
        {
            // Cancels any chain still pending from an earlier start before requestId is
            // overwritten by the new first request.
            cancelPending();
            syncServerInfo(handler, callback);
        }
    }

    void cancelPending()
    {
        syncProvider.cancelTask(requestId);
    }

    private void syncServerInfo(Handler handler, HumyoSession callback)
    {
        requestId = sessionManager.getServerInfo
                (HumyoConstant.serverHostUrl, handler, new ServerInfoCallback(this, handler, callback),
                        true);
    }

    /**
     * Only the request is of interest here; RootDirCallback ignores the listing itself and moves
     * on to the next step.
     */
    final void syncRootDir(Handler handler, HumyoSession callback)
    {
        requestId = syncProvider
                .listDir(sessionManager.getApiVersion(), 1, SortType.Name,
                        SortDirection.Descending, ThumbSize.Size_300,
                        true, handler, new RootDirCallback(this, handler, callback));
    }

    final void syncMobileSettings(Handler handler, HumyoSession callback)
    {
        requestId = syncProvider
                .getMobileSettings(handler, new MobileSettingsCallback(this, handler, callback),
                        true);
    }

    final void syncPolicy(Handler handler, HumyoSession callback)
    {
        requestId = syncProvider.getPolicy(handler, new PolicyCallback(this, handler, callback),
                true);
    }

    final void syncSboxStatus(Handler handler, HumyoSession callback)
    {
        requestId = syncProvider.getSboxStatus(handler, new SboxStatusCallback(this, handler, callback),
                true);
    }

    final void loginSbox(Handler handler, HumyoSession callback)
    {
        requestId = sboxManager.startDownload(handler, new LoginSboxCallback(this, callback),
                true);
    }

    final void logoutSbox(Handler handler, HumyoSession callback)
    {
        // Unlike the other steps, the dispatcher here is an SboxLogoutTask rather than one of the
        // step callbacks.
        requestId = sboxManager.startUpload(handler, new SboxLogoutTask(this, callback),
                true);
    }

    final void finish(HumyoSession callback)
    {
        // Cleared even when a callback has already done so, so a finish from any path leaves no
        // request that cancelPending would cancel.
        requestId = null;

        if (callback != null)
        {
            callback.onFinished();
        }
    }
}
