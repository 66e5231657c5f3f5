/*
 * Runs the diagnostic logging screen, where one button starts or stops LogService and its label
 * and explanation follow the service state. Starting checks for free space first, and stopping
 * goes through a confirmation dialog. An intent carrying a LOG_EVENT extra, at creation or later
 * through onNewIntent, resets the button to its start state and shows a dialog for that event.
 * Archiving runs in DiagnosticsZipTask behind a progress dialog that is reused between shows.
 */
package com.pelsavio.safesync4biz.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.log.LogFileManager;
import com.pelsavio.safesync4biz.log.LogService;
import com.pelsavio.safesync4biz.log.LogService.LOG_EVENT;

public final class DiagnosticsActivity extends BaseActivity {

    LogFileManager logger = null;

    private AppCompatButton diagnosisButton = null;
    private AppCompatTextView messageView = null;

    private AlertDialog progressDialog = null;
    private DiagnosticsZipTask archiveTask = null;

    /**
     * A single listener instance serves the button in both states, and it is created with the
     * field, before onCreate runs.
     */
    private android.view.View.OnClickListener clickListener = new DiagnosticsStartClickListener(this);

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.setting_help_diagnostics));
        logger = LogFileManager.getInstance();

        diagnosisButton = (AppCompatButton) findViewById(R.id.diagnosis_btn);
        diagnosisButton.setOnClickListener(clickListener);
        messageView = (AppCompatTextView) findViewById(R.id.diagnosis_msg);

        // When the intent carries an event, the button shows its start state whether or not
        // LogService is running; otherwise the button mirrors LogService.isServiceRunning().
        LOG_EVENT event = getLogEvent(getIntent());
        if (event != null) {
            updateButtons(false);
            showEventDialog(event);
        } else {
            updateButtons(LogService.isServiceRunning());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is read directly because getIntent() keeps returning the original one
        // unless setIntent is called. An intent without an event leaves the screen unchanged.
        LOG_EVENT event = getLogEvent(intent);
        if (event != null) {
            updateButtons(false);
            showEventDialog(event);
        }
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

    @Override
    public int getLayoutResId() {
        return R.layout.diagnostics_activity;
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

    private LOG_EVENT getLogEvent(Intent intent) {
        if (intent != null) {
            // Returns null when the extra is absent; a value of another Serializable type under
            // this key would fail the cast with a ClassCastException.
            return (LOG_EVENT) intent.getSerializableExtra("LOG_EVENT_KEY");
        } else {
            return null;
        }
    }

    /**
     * False sets the start label and start message, and true sets the stop label and stop message;
     * both messages pass through AppConfig.formatText.
     */
    private void updateButtons(boolean running) {
        String message = null;
        if (!running) {
            diagnosisButton.setText(R.string.start_diagnosis_btn);
            message = getString(R.string.start_diagnosis_msg);
            messageView.setText(AppConfig.formatText(message));
        } else {
            diagnosisButton.setText(R.string.stop_diagnosis_btn);
            message = getString(R.string.stop_diagnosis_msg);
            messageView.setText(AppConfig.formatText(message));
        }
    }

    final void onWaitingCancelled() {
        // The button switches to its stop state before the service is started. With too little
        // space, nothing is started and the button keeps its current label.
        if (!LogService.hasEnoughSpace()) {
            showInsufficientSpaceDialog();
        } else {
            updateButtons(true);
            startService(new Intent(this, LogService.class));
        }
    }

    final void stopLogging() {
        // The button returns to its start state at once, without waiting for the service to stop.
        updateButtons(false);
        stopService(new Intent(this, LogService.class));
    }

    private void showInsufficientSpaceDialog() {
        // The figure 15 is formatted through file_unit_mb and put into the insufficient-space
        // message.
        String content = getString(R.string.file_unit_mb, String.valueOf(15L));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.diagnosis_insufficient_title));
        builder.setMessage(getString(R.string.diagnosis_insufficient_msg, content));
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    @SuppressLint("InflateParams")
    final void showStopDialog() {
        // Inflating with a null parent is why the InflateParams lint warning is suppressed; the
        // dialog takes the view through setView.
        View customView = getLayoutInflater().inflate(R.layout.diagnostic_stop_dlg, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.diagnosis_stop_title));
        builder.setView(customView);

        // The dialog is created before the buttons are wired, so both listeners can be given this
        // instance to act on.
        AlertDialog dialog = builder.create();

        AppCompatButton stopButton = (AppCompatButton) customView.findViewById(R.id.diagnosis_stop_btn);
        stopButton.setOnClickListener(new DiagnosticsConfirmClickListener(this, dialog));

        AppCompatButton cancelButton = (AppCompatButton) customView.findViewById(R.id.diagnosis_cancel_btn);
        cancelButton.setOnClickListener(new DiagnosticsDismissClickListener(this, dialog));

        dialog.show();
    }

    private void showEventDialog(LOG_EVENT event) {
        String title = null;
        String content = null;

        // Only these two constants set a title and message. Any other constant leaves both null,
        // giving a dialog with only its buttons.
        switch (event) {
            case FILE_OVER_MAXIMUM:
                title = getString(R.string.diagnosis_file_max_title);
                content = getString(R.string.diagnosis_file_max_msg,
                        getString(R.string.file_unit_mb, String.valueOf(10L)));
                break;

            case COMPRESS_NOT_ENOUGH:
                title = getString(R.string.diagnosis_no_enough_title);
                content = getString(R.string.diagnosis_no_enough_msg);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.send, new DiagnosticsResetClickListener(this));
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it after
        // their click.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    final void showProgress() {
        // The dialog is created on the first call and reused afterwards, because dismiss in
        // hideProgress keeps the instance for the next show.
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.diagnosis_prepare_msg));
            builder.setPositiveButton(R.string.cancel, new DiagnosticsClearClickListener(this));
            progressDialog = builder.create();
        }
        progressDialog.show();
    }

    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void startArchive() {
        cancelArchive();
        archiveTask = new DiagnosticsZipTask(this);
        archiveTask.execute();
    }

    final void cancelArchive() {
        // Only an unfinished task is cancelled, with interruption allowed, and the field cleared;
        // a finished task stays referenced.
        if (archiveTask != null
                && !archiveTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            archiveTask.cancel(true);
            archiveTask = null;
        }
    }

}
