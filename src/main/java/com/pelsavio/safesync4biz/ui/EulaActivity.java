/*
 * Shows the EULA page from AppUtils.getEulaUrl() in a WebView, with an accept button that appears
 * only when the starting intent sets SHOW_ACCEPT to true. Accepting records this in AppPreferences
 * and sends the same intent, retargeted, on to SplashActivity.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.webkit.WebView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.util.AppUtils;

public class EulaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl(AppUtils.getEulaUrl());

        AppCompatButton accept = (AppCompatButton) findViewById(R.id.accept);
        accept.setText(R.string.accept);
        accept.setOnClickListener(new EulaAcceptClickListener(this));

        Intent intent = getIntent();
        // The extra defaults to false, so without it the page is read-only and the button is
        // removed from the layout as GONE.
        boolean showAccept = intent.getBooleanExtra("SHOW_ACCEPT", false);
        if (showAccept) {
            accept.setVisibility(View.VISIBLE);
        } else {
            accept.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.eula_activity;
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
        return true;
    }

    @Override
    public boolean isPermissionCheckNeeded() {
        return false;
    }

    final void onWaitingCancelled() {
        AppPreferences settings = AppPreferences.getInstance();
        settings.setEulaAccepted(true);

        // Reusing the incoming intent carries its action, data and extras, such as a share
        // request, on to SplashActivity. This screen then finishes, so Back does not return to it.
        Intent data = getIntent();
        data.setClass(this, SplashActivity.class);
        this.startActivity(data);
        this.finish();
    }

}
