package com.pelsavio.safesync4biz.setting;

import android.os.Bundle;
import android.view.MenuItem;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;

/**
 * Settings screen: an action bar over the SettingFragment preferences.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.menu_settings);

        // The saved state is never restored (see BaseActivity), so the fragment is added on every
        // creation.
        fragmentManager.beginTransaction().replace(R.id.setting_frame, new SettingFragment()).commit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.setting_activity;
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
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {

            // The up arrow closes this screen and counts the item as handled.
            case android.R.id.home:
                finish();
                processed = true;
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }
}
