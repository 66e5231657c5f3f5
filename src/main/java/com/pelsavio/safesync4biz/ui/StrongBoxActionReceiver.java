/*
 * Handles the strong box offline-timeout broadcast for MainActivity by restarting the app at the
 * splash screen and recording the timeout in settings; other actions are ignored.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.safesync4biz.receiver.StrongBoxReceiver;
import com.pelsavio.safesync4biz.util.AppUtils;

class StrongBoxActionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    StrongBoxActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared without a null check, so the intent must carry an action.
        if (intent.getAction().equals(StrongBoxReceiver.offlineTimeoutAction)) {
            AppUtils.restartToSplash();
            activity.settings.setSboxOfflineTimeout(true);
        }
    }
}
