/*
 * Runs the Android runtime permission request for the names in the PERMISSIONS extra and restarts
 * the app at SplashActivity once every one of them is held. onCreate fills in the explanation
 * text, attaches PermissionRetryClickListener to the retry button and makes the first request.
 * requestAppPermissions can be called again later for another try. Each result callback checks the
 * stored list instead of the grant array that callback delivers.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.util.AppUtils;

/**
 * Asks for the permissions in the PERMISSIONS extra and shows PERMISSIONS_DESCRIPTION with a retry
 * button meanwhile. Once all are granted the app starts again from the splash screen.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * The list comes from the extra and is kept so each result can be checked against the whole
     * set, not only against what one callback reports.
     */
    private String[] permissions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissions = getIntent().getStringArrayExtra("PERMISSIONS");

        TextView message = (TextView) findViewById(R.id.permission_msg);
        message.setText(getIntent().getStringExtra("PERMISSIONS_DESCRIPTION"));

        AppCompatButton retry = (AppCompatButton) findViewById(R.id.permission_retry);
        retry.setOnClickListener(new PermissionRetryClickListener(this));

        requestAppPermissions();
    }

    final void requestAppPermissions() {
        // Request code 1 is passed, but onRequestPermissionsResult never compares it.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Anything still missing leaves this screen up for a retry.
        if (AppUtils.hasAllPermissions(this.permissions)) {
            // Splash then routes to login or to the main screen again, now with the permissions in
            // place.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.permission_activity;
    }

    @Override
    public boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    @Override
    public boolean isPermissionCheckNeeded() {
        return false;
    }
}
