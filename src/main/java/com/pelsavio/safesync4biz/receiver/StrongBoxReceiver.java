/*
 * Handles broadcasts that affect an active account session. On boot completion it closes the core
 * account client. On an offline-timeout action it logs out, records the timeout in preferences and
 * sends the app's own offline-timeout broadcast. Nothing is done unless login succeeded, the
 * client is connected and no timeout is already recorded.
 */
package com.pelsavio.safesync4biz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

public class StrongBoxReceiver extends BroadcastReceiver {

    /**
     * Built from the package name when the class loads, so a package p gives
     * "p.sbox_offline_timeout"; because that suffix is lowercase, it fails the case-sensitive
     * endsWith test below, and sending it does not re-enter the timeout branch.
     */
    public static final String offlineTimeoutAction = SafeSyncApplication.getAppContext().getPackageName() + ".sbox_offline_timeout";

    public StrongBoxReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        SboxClient sboxClient = CoreFacade.getInstance().getAccountProvider();
        AppPreferences userPrefs = AppPreferences.getInstance();
        if (!userPrefs.isLoginSuccess() || !sboxClient.isConnected() || userPrefs.isSboxOfflineTimeout()) {
            return;
        }
        String action = intent.getAction();
        SafeSyncLog.logDebug("StrongBoxReceiver", String.format("action(%s)", action));
        // A close failure is only printed.
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            try {
                sboxClient.close();
            } catch (SboxException e) {
                e.printStackTrace();
            }
        } else if (action.endsWith("SBOX_OFFLINE_TIMEOUT")) {
            AppUtils.logout();
            // Setting this flag makes the guard above return early for all later broadcasts until
            // it is cleared.
            userPrefs.setSboxOfflineTimeout(true);
            Intent offlineIntent = new Intent(offlineTimeoutAction);
            context.sendBroadcast(offlineIntent);
        }
    }
}
