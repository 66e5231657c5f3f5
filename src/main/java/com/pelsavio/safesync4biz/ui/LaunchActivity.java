/*
 * Decides where the app opens. A share intent from a user not yet logged in is tagged with
 * SHOW_SIGN_FIRST, and the same intent then goes to EulaActivity when AppConfig.eulaRequired is
 * set and the EULA is not yet accepted, or to SplashActivity otherwise.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.info.AppConfig;

public class LaunchActivity extends BaseActivity {

    private AppPreferences settings = null;

    private void route() {
        if (AppConfig.eulaRequired && !settings.isEulaAccepted()) {
            openEula();
        } else {
            openSplash();
        }
    }

    private void openEula() {
        Intent intent = getIntent();
        intent.setClass(this, EulaActivity.class);
        // SHOW_ACCEPT makes EulaActivity show its accept button, and finish() keeps this screen
        // off the back stack.
        intent.putExtra("SHOW_ACCEPT", true);
        startActivity(intent);
        finish();
    }

    private void openSplash() {
        Intent intent = getIntent();
        intent.setClass(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settings must be set before route() runs, because route() reads it.
        settings = AppPreferences.getInstance();

        Intent intent = getIntent();
        String action = intent.getAction();
        if ((action != null)) {
            // Only ACTION_SEND and ACTION_SEND_MULTIPLE are tagged, and only while
            // isLoginSuccess() is false. The extra goes on the same intent object that route()
            // forwards.
            if ((action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))
                    && !settings.isLoginSuccess()) {
                getIntent().putExtra("SHOW_SIGN_FIRST", true);
            }
        }
        route();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return -1;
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
