/*
 * Reacts to connectivity-change broadcasts by switching the shared TransferManager: when
 * NetworkHelper's isNetworkAvailable(true) returns true it calls stopTransfers, and otherwise it
 * calls startTransfers. Every action is logged, and any other action has no further effect.
 */
package com.pelsavio.safesync4biz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

public class AppReceiver extends BroadcastReceiver {

    public AppReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an intent without an action is ignored before anything is logged.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        SafeSyncLog.logDebug("AppReceiver", "onReceive action: " + action);
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (NetworkHelper.getInstance().isNetworkAvailable(true)) {
                TransferManager.getInstance().stopTransfers();
            } else {
                TransferManager.getInstance().startTransfers();
            }
        }
    }
}
