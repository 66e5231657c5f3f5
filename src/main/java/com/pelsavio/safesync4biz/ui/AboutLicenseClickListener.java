package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the EULA page read-only: without the SHOW_ACCEPT extra no accept button is shown.
 */
class AboutLicenseClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutLicenseClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, EulaActivity.class));
    }
}
