/*
 * Step of the sync chain that reads the upload and share-link policy. A matching reply with code
 * 10041 copies the block size and types, the share-link and share-link upload settings, and the
 * forced password, forced expiration and expiration limit into serverInfo. Any other code is only
 * logged, and syncSboxStatus is requested either way.
 */
package com.pelsavio.safesync4biz.online;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync.core.response.UploadPolicy;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class PolicyCallback extends DeviceInfoDispatcher
{
    final SyncJob syncJob;
    final Handler handler;
    final HumyoSession callback;

    PolicyCallback(SyncJob syncJob, Handler handler, HumyoSession callback)
    {
        this.syncJob = syncJob;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onDeviceInfo(String requestUri, int message, UploadPolicy result)
    {
        if ((syncJob.requestId != null) && (requestUri.equals(syncJob.requestId)))
        {
            syncJob.requestId = null;

            if (message == 10041)
            {
                syncJob.serverInfo.setBlockSize(result.maxFileSize);
                syncJob.serverInfo.setBlockType(result.blockedFileTypes);
                syncJob.serverInfo.setBlockShareLink(result.allowSharelink);
                syncJob.serverInfo.setBlockShareLinkUpload(result.allowSharelinkUpload);

                syncJob.serverInfo.setShareLinkForcePassword(result.sharelinkForcePassword);
                syncJob.serverInfo.setShareLinkForceExpiration(result.sharelinkForceExpiration);
                syncJob.serverInfo.setShareLinkExpirationLimit(result.sharelinkExpirationLimit);
            }
            else
            {
                SafeSyncLog.logError("OnlineSyncJob", "syncPolicy fail message: " + message);
            }

            // Runs on failure too, so a missing policy keeps the earlier serverInfo values and the
            // chain still goes on.
            syncJob.syncSboxStatus(handler, callback);
        }
    }
}
