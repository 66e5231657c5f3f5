/*
 * Click handler that asks PermissionActivity to request the app permissions again each time its
 * view is tapped.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

class PermissionRetryClickListener implements View.OnClickListener {
    final PermissionActivity activity;

    PermissionRetryClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestAppPermissions();
    }
}
