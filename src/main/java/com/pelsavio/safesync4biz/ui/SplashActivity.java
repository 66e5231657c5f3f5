package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.info.HumyoConstant;

/**
 * Start-up screen. It shows briefly and then hands the intent it was started with to LoginActivity
 * or, after a successful login, to MainActivity.
 */
public class SplashActivity extends BaseActivity {

    private Handler handler = null;
    private Runnable routeTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        routeTask = new SplashRouteTask(this, getIntent());
        handler.postDelayed(routeTask, 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash closed before the delay routes nowhere.
        handler.removeCallbacks(routeTask);
    }

    /**
     * The intent itself is retargeted, so its action, data and extras reach the next screen.
     */
    final void routeIntent(Intent intent) {
        AppPreferences settings = AppPreferences.getInstance();
        if (settings.isLoginSuccess()) {
            // The host of the saved login is what the online screens read after a restart.
            EnterpriseLoginParam param = settings.getLoginParam();
            if (param != null) {
                HumyoConstant.serverHostUrl = param.getServerHostUrl();
            }
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.splash_activity;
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
