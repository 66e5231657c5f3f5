/*
 * Shows a crash dialog built from the stack trace that CrashHandler reads from the launching
 * intent, and offers to send the trace or cancel. Sending runs through CrashZipTask, started by
 * startUpload and stopped by cancelUpload. While it runs, a reusable waiting dialog with a cancel
 * button is shown by onWaitingCancelled and dismissed by hideProgress.
 */
package com.pelsavio.safesync4biz.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.log.CrashHandler;
import com.pelsavio.safesync4biz.log.LogFileManager;

public final class CrashActivity extends BaseActivity {

    LogFileManager logger = null;
    private AlertDialog progressDialog = null;
    private CrashZipTask uploadTask = null;

    @Override
    protected void onCreate(android.os.Bundle icicle) {
        super.onCreate(icicle);
        logger = LogFileManager.getInstance();

        CrashHandler handler = CrashHandler.getInstance();
        // The trace comes from this activity's starting intent through CrashHandler and is handed
        // to the send listener as a plain string.
        String log = handler.getStackTrace(getIntent());
        showCrashDialog(log);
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

    private void showCrashDialog(String log) {
        AlertDialog.Builder builder = null;

        builder = new AlertDialog.Builder(this);
        builder.setTitle(AppConfig.formatText(getString(R.string.diagnosis_carsh_title)));
        builder.setMessage(AppConfig.formatMessage(getString(R.string.diagnosis_carsh_msg)));
        builder.setPositiveButton(R.string.diagnosis_carsh_button, new CrashSendClickListener(this, log));
        builder.setNegativeButton(R.string.cancel, new CrashCloseClickListener(this));
        builder.create().show();
    }

    /**
     * The waiting dialog is built only on the first call and reused afterwards; its cancel button
     * goes to CrashExitClickListener.
     */
    final void onWaitingCancelled() {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.diagnosis_prepare_msg));
            builder.setPositiveButton(R.string.cancel, new CrashExitClickListener(this));
            progressDialog = builder.create();
        }
        progressDialog.show();
    }

    /**
     * Dismissing detaches the window but keeps the same dialog instance for the next show.
     */
    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void startUpload(String log) {
        // Any task that is still pending or running is cancelled first, so this activity holds at
        // most one CrashZipTask at a time.
        cancelUpload();
        uploadTask = new CrashZipTask(this, log);
        uploadTask.execute();
    }

    final void cancelUpload() {
        // A FINISHED task is left referenced rather than cancelled; only a pending or running task
        // is cancelled, with interruption allowed, and the field cleared.
        if (uploadTask != null
                && !uploadTask.getStatus().equals(
                        AsyncTask.Status.FINISHED)) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

}
