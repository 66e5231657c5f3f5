package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.upload.UploadActivity;

/**
 * Opens UploadActivity only while an upload is running. Otherwise a click does nothing.
 */
class MainUploadClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainUploadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.transferState.isRunning(TransferType.Upload))
            activity.startActivity(new Intent(activity, UploadActivity.class));
    }
}
