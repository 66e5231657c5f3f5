/*
 * Unbound, non-sticky service whose job is to drop a login that the user did not ask to keep. When
 * it is created, and when the user removes the app's task, it logs out if login succeeded and the
 * saved login parameters have remember unset. Task removal also cancels all transfer
 * notifications.
 */
package com.pelsavio.safesync4biz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

public class AppService extends Service {

    public AppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SafeSyncLog.logInfo("AppService", "onCreate");
        clearLoginDataIfNeeded();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until it
        // is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        TransferManager.getInstance().cancelAllNotifications();
        clearLoginDataIfNeeded();
    }

    private void clearLoginDataIfNeeded() {
        AppPreferences userPrefs = AppPreferences.getInstance();
        EnterpriseLoginParam param = userPrefs.getLoginParam();
        // A null login parameter, or one with remember set, leaves the session in place.
        if (userPrefs.isLoginSuccess() && param != null && param.isRemember() == false) {
            SafeSyncLog.logWarning("AppService", "Clear login data because not checked stay sign in");
            AppUtils.logout();
        }
    }
}
