/*
 * Shows MainActivity's upload progress bar only on pages whose fragment implements
 * UploadTransferListener while an upload is running, and hides it on every other page selection.
 * The scroll callbacks are left empty.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.callback.UploadTransferListener;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    TabPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        Fragment current = activity.getFragment(index);
        // A null fragment for the index counts as a non-upload page and hides the bar.
        if (current != null && current instanceof UploadTransferListener && activity.transferState.isRunning(TransferType.Upload)) {
            activity.uploadProgress.setVisibility(View.VISIBLE);
        } else {
            activity.uploadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int index, float scale, int offset) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
