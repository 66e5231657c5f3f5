/*
 * Hosts the upload screen. Without a recorded successful login it opens SplashActivity and
 * finishes. Otherwise it sets the title, registers an UploadTransferListener, adds an
 * UploadFragment with the intent extras, and handles the launching intent 100 ms later. Both
 * intents and transfer events reach the fragment through onWaitingCancelled, which looks it up in
 * upload_frame.
 */
package com.pelsavio.safesync4biz.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.callback.ActionBarHolder;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.ui.SplashActivity;
import com.pelsavio.safesync4biz.widget.AppActionBar;

public class UploadActivity extends BaseActivity implements ActionBarHolder {

    private final TransferListener transferListener2 = new UploadTransferListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() ends this path before any setup, so no listener or fragment exists when login
        // has not succeeded.
        if (AppPreferences.getInstance().isLoginSuccess() == false) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            getSupportActionBar().setTitle(getString(R.string.upload_title));

            // Created on the main thread, this Handler runs the delayed runnable on the UI thread.
            Handler handler = new Handler();

            setTransferListener(this.transferListener2);

            UploadFragment fragment = new UploadFragment();
            // The launching intent's extras become the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction()
            .add(R.id.upload_frame, fragment)
            .commit();

            // commit() is asynchronous, so the fragment may not be findable yet. The 100 ms delay
            // gives the transaction time to run before handleIntent looks the fragment up.
            handler.postDelayed(new HandleIntentRunnable(this), 100L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handled straight away; if no fragment is found in the frame, nothing
        // happens.
        handleIntent(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.upload_activity;
    }

    @Override
    public boolean isHomeEnabled() {
        return true;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean isTransitionEnabled() {
        return true;
    }

    @Override
    public boolean isPermissionCheckNeeded() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // Home or up closes this activity instead of navigating to a parent screen.
        case android.R.id.home :
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public AppActionBar getAppActionBar() {
        return actionBar;
    }

    final Fragment onWaitingCancelled() {
        // Returns whatever fragment is in upload_frame, or null until the add transaction has run.
        return fragmentManager.findFragmentById(R.id.upload_frame);
    }

    final void handleIntent(Intent intent) {
        // Only intents that have extras and the TransferManager.uploadAction action are acted on;
        // all others are ignored.
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getAction();
            if (action != null && action.equals(TransferManager.uploadAction)) {
                Fragment uploadFragment = onWaitingCancelled();
                if (uploadFragment != null && intent.getExtras() != null) {
                    ((UploadFragment)uploadFragment).handleNotifyCommand(intent.getExtras());
                }
            }
        }
    }


}
