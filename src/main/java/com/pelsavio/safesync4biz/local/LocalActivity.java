/*
 * Hosts the local file picker. It checks that the launching intent carries the upload target
 * extras, listens for connectivity changes while alive, and places a LocalFileFragment in the
 * local_frame container with those extras as its arguments. The home button and the back key both
 * first ask that fragment to step back one folder through goBack. They close the activity only
 * when no folder history remains or no fragment is found. Title and action bar requests from the
 * fragment arrive through the ActionBarView interface.
 */
package com.pelsavio.safesync4biz.local;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.callback.ActionBarView;
import com.pelsavio.safesync4biz.widget.AppActionBar;

public class LocalActivity extends BaseActivity implements ActionBarView {

    /**
     * Created together with this activity, registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // All three extras are required. If any is missing, the activity finishes before
        // registering the receiver, so onDestroy's unregisterReceiver can then throw
        // IllegalArgumentException, which the catch there absorbs.
        if (getIntent().getStringExtra("UploadDestinedUrl") == null 
        		|| getIntent().getStringExtra("UploadDestinaFolderName") == null
        		|| getIntent().getSerializableExtra("SeletcType") == null) {
        	
        	finish();
        	return;
        }
        
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        LocalFileFragment fragment = new LocalFileFragment();
        fragment.setArguments(getIntent().getExtras());
        fragmentManager.beginTransaction().add(R.id.local_frame, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.local_activity;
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up navigation mirrors onBackPressed: go up one folder if possible, otherwise leave the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            final Fragment fragment = onWaitingCancelled();
            if (fragment != null) {
                if (!((LocalFileFragment) fragment).goBack()) {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = onWaitingCancelled();
        if (fragment != null) {
            if (!((LocalFileFragment) fragment).goBack()) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public AppActionBar getAppActionBar() {
        return actionBar;
    }

    @Override
    public void setTitle(final String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Returns whatever fragment sits in local_frame; both callers cast it to LocalFileFragment.
     */
    private Fragment onWaitingCancelled() {
        return fragmentManager.findFragmentById(R.id.local_frame);
    }

}
