package com.pelsavio.safesync4biz.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.util.AppUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.menu_about);

        TextView product = (TextView) findViewById(R.id.product_name);
        product.setText(AppConfig.formatMessage(getString(R.string.app_name)));

        TextView build = (TextView) findViewById(R.id.build_number);
        // The braces are escaped because replaceAll treats its first argument as a regular
        // expression, and every literal {{version}} is replaced; a build_number of "Build
        // {{version}}" with version name 3.2 becomes "Build 3.2".
        String html = getString(R.string.build_number)
                .replaceAll("\\{\\{version\\}\\}", AppUtils.getAppVersionName());
        build.setText(html);

        TextView copyright1 = (TextView) findViewById(R.id.copyright_1);
        TextView copyright2 = (TextView) findViewById(R.id.copyright_2);
        copyright1.setVisibility(View.VISIBLE);
        copyright2.setVisibility(View.VISIBLE);

        TextView third = (TextView) findViewById(R.id.third_party_license);
        third.setOnClickListener(new AboutLicenseClickListener(this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.about_activity;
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
        boolean processed = false;
        switch (item.getItemId()) {

            // The up/home arrow closes this screen and returns true, so no other handler processes
            // the click.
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
