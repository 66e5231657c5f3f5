package com.pelsavio.safesync4biz.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

/**
 * Tracks connectivity for PhotoActivity and reacts only when the state changes. The picker only
 * collects local photos, so a change is logged and the picking goes on; queued uploads are paused
 * and resumed elsewhere.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final PhotoActivity activity;
    boolean connected = false;

    ConnectivityReceiver(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isOnline = NetworkHelper.getInstance().isNetworkAvailable(true);

            if (isOnline != connected) {
                connected = isOnline;
                SafeSyncLog.logInfo("PhotoActivity", String.format("onReceive networkChanged mIsOnline(%s)", String.valueOf(connected)));
            }
        }
    }
}
