/*
 * Runnable that defers routing: when run it passes the stored Intent to
 * SplashActivity.routeIntent.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Intent;

class SplashRouteTask implements Runnable {
    final SplashActivity activity;
    final Intent intent;

    SplashRouteTask(SplashActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.routeIntent(intent);
    }
}
