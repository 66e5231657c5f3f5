/*
 * Base for the app's activities that sets up the shared toolbar, picks the enter and exit
 * animations, watches transfer broadcasts and enforces storage permission. onCreate inflates the
 * subclass layout and then looks for the toolbar inside it. onResume registers the transfer
 * receiver only when a listener is already set, and onPause unregisters it under the same
 * condition. TransferNotifyReceiver calls handleTransferError before the listener, so an error
 * dialog is shown before subclass code sees the broadcast. Subclasses control the behavior through
 * the abstract flags and the layout id.
 */
package com.pelsavio.safesync4biz.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.dialog.ErrorDialogFragment;
import com.pelsavio.safesync4biz.dialog.ErrorListener;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.ui.PermissionActivity;
import com.pelsavio.safesync4biz.ui.SearchActivity;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;

public abstract class BaseActivity extends AppCompatActivity implements ErrorListener {
    /**
     * Set in onCreate and used by showErrorDialog; it is null until onCreate runs.
     */
    public FragmentManager fragmentManager = null;
    /**
     * Holds the toolbar found by onWaitingCancelled, or null when the layout has no view with that
     * id.
     */
    public AppActionBar actionBar = null;
    /**
     * Compared with an intent's target class so that search screens fade instead of sliding.
     */
    private final String searchActivityName = SearchActivity.class.getName();
    /**
     * Package-visible so TransferNotifyReceiver can read it. It must be set before onResume, or
     * the receiver is not registered.
     */
    TransferListener transferListener = null;
    /**
     * There is one receiver instance per activity, so a single unregisterReceiver call removes it
     * for both actions it was registered with.
     */
    private final BroadcastReceiver transferReceiver = new TransferNotifyReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When restoring is off, super receives null, so the framework rebuilds nothing from the
        // saved bundle, including fragments and view state.
        if (shouldRestoreState()) {
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(null);
        }

        // A value of -1 means no layout is set here, and the toolbar lookup that follows then
        // finds nothing.
        if (this.getLayoutResId() != -1) {
            this.setContentView(this.getLayoutResId());
        }
        fragmentManager = getSupportFragmentManager();
        // Must run after setContentView, because it looks up the toolbar in the layout that was
        // just inflated.
        onWaitingCancelled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration depends on the listener existing at this moment. A listener set later
        // receives no broadcasts until the next resume.
        if (transferListener != null) {
            registerReceiver(transferReceiver, new IntentFilter(TransferManager.uploadAction));
            registerReceiver(transferReceiver, new IntentFilter(TransferManager.offlineAction));
        }

        // Checked on every resume, so storage access that was revoked while the activity was in
        // the background is caught when the user returns.
        if (isPermissionCheckNeeded()) {
            checkStoragePermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors the condition in onResume. If the listener was set between resume and pause, the
        // receiver was never registered, so unregisterReceiver throws IllegalArgumentException,
        // which is caught and only printed.
        if (transferListener != null) {
            try {
                unregisterReceiver(transferReceiver);
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Final so that every launch follows the same animation rule. overridePendingTransition has to
     * follow the start call to affect this transition.
     */
    @Override
    public final void startActivity(Intent intent) {
        super.startActivity(intent);
        // Search screens fade in and out; any other target slides in from the right while this
        // screen slides out to the left.
        if (isTransitionEnabled()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName() != null
                    && intent.getComponent().getClassName().equals(searchActivityName)) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Applies the same animation rule as startActivity to launches that expect a result.
     */
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (isTransitionEnabled()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName() != null
                    && intent.getComponent().getClassName().equals(searchActivityName)) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        }
    }

    /**
     * Plays the reverse of the launch animation: a search screen fades, and any other screen
     * slides back out to the right.
     */
    @Override
    public final void finish() {
        super.finish();
        if (isTransitionEnabled()) {
            if (this instanceof SearchActivity) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    /**
     * Whether the saved instance state is handed to the superclass on creation.
     *
     * @return default value is false
     */
    protected boolean shouldRestoreState() {
        return false;
    }

    public abstract boolean isTransitionEnabled();

    public abstract int getLayoutResId();

    /**
     * Takes effect only at the next onResume, because the receiver is registered there.
     */
    protected void setTransferListener(TransferListener listener) {
        transferListener = listener;
    }

    public abstract boolean isHomeAsUpEnabled();

    public abstract boolean isHomeEnabled();

    public abstract boolean isPermissionCheckNeeded();

    /**
     * Collapses an expanded action view, such as an open search field. It does nothing for a null
     * or already collapsed item.
     */
    public void handleMenuItem(MenuItem item) {
        if (item != null && MenuItemCompat.isActionViewExpanded(item)) {
            MenuItemCompat.collapseActionView(item);
        }
    }

    @Override
    public void onDismissError() {
        // do nothing
    }

    /**
     * Installs the layout's toolbar as the support action bar and applies the subclass's home and
     * up flags. All of this is skipped when the layout has no toolbar.
     */
    private void onWaitingCancelled() {
        actionBar = (AppActionBar) findViewById(R.id.app_actionbar);
        if (actionBar != null) {
            this.setSupportActionBar(actionBar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
            this.getSupportActionBar().setHomeButtonEnabled(isHomeEnabled());
            this.getSupportActionBar().setDisplayShowHomeEnabled(isHomeEnabled());
        }
    }

    /**
     * Turns a transfer error into a title and message and shows them in an error dialog. The outer
     * branch chooses upload or download from msid, and the inner switch uses the TransferFile's
     * error code. Any other msid shows nothing.
     */
    void handleTransferError(int msid, TransferFile transferFile) {
        int apiErrorCode = transferFile.getErrorCode();
        String errMsg = transferFile.getErrorMessage();
        String title;
        String msg;
        String destinedFolderName;

        if (msid == 12003) { // upload errors
            // Codes that match no case show the raw server message unchanged.
            switch (apiErrorCode) {
                case 11108: // file not found
                    title = getString(R.string.upload_fail);
                    msg = getString(R.string.err_upload_file_not_found, transferFile.getFullName());
                    showErrorDialog(title, msg);
                    break;
                case 11085: // file forbidden fail
                    destinedFolderName = transferFile.getDestinedFolderName();
                    title = getString(R.string.upload_fail);
                    msg = getString(R.string.upload_forbidden_fail,
                            FileUtils.stripSboxSuffix(transferFile.getFullName()), destinedFolderName);
                    showErrorDialog(title, msg);
                    break;
                case 11086: // cloud insufficient storage
                    title = getString(R.string.cloud_insufficient_storage_title);
                    msg = getString(R.string.cloud_insufficient_storage_msg);
                    // The product name is filled into the storage message through AppConfig before
                    // it is displayed.
                    msg = AppConfig.withShortProductName(msg);
                    showErrorDialog(title, msg);
                    break;
                case 11110: // compression failed because of the format
                    title = getString(R.string.upload_fail);
                    msg = getString(R.string.compress_failed_by_format);
                    showErrorDialog(title, msg);
                    break;
                case 10196: // encrypted file upload fail
                    title = getString(R.string.upload_fail);
                    msg = getString(R.string.sbox_encrypt_fail_msg);
                    showErrorDialog(title, msg);
                    break;
                default:
                    title = getString(R.string.upload_fail);
                    msg = errMsg;
                    showErrorDialog(title, msg);
                    break;
            }
        } else if (msid == 12016) { // download errors
            switch (apiErrorCode) {
                case 11108: //file not found
                    title = getString(R.string.download_fail);
                    msg = getString(R.string.err_download_file_not_found, transferFile.getFullName());
                    showErrorDialog(title, msg);
                    break;
                case 11085: // file forbidden fail
                    destinedFolderName = transferFile.getDestinedFolderName();
                    title = getString(R.string.download_fail);
                    msg = getString(R.string.download_forbidden_fail,
                            FileUtils.stripSboxSuffix(transferFile.getFullName()), destinedFolderName);
                    showErrorDialog(title, msg);
                    break;
                // Gives the same text as default: the file name, a space, then the server message.
                // For example, "report.pdf" with "Timeout" shows "report.pdf Timeout".
                case 11087:
                    title = getString(R.string.download_fail);
                    msg = String.format("%s %s", transferFile.getFullName(), errMsg);
                    showErrorDialog(title, msg);
                    break;
                default:
                    title = getString(R.string.download_fail);
                    msg = String.format("%s %s", transferFile.getFullName(), errMsg);
                    showErrorDialog(title, msg);
                    break;
            }
        }
    }

    /**
     * The dialog reads its text from the "Title" and "Message" arguments. showFragment first
     * removes any fragment with the same tag, so a new error replaces one still on screen instead
     * of stacking on it.
     */
    private void showErrorDialog(String title, String msg) {
        Bundle argument = new Bundle();
        argument.putString("Title", title);
        argument.putString("Message", msg);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(argument);
        FragmentUtils.showFragment(fragmentManager, fragment, "ActivityErrorDlgFragment");
    }

    /**
     * The read permission is requested only on API 16 and above; older devices are checked for
     * write permission alone.
     */
    private void checkStoragePermissions() {
        String[] details;
        if(AppUtils.isSdkVersionAtLeast(16)) {
            details = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            details = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // If any permission is missing, the list and an explanation go to PermissionActivity and
        // this activity finishes, so it is no longer on the back stack behind that screen.
        if(!AppUtils.hasAllPermissions(details)) {
            Intent i = new Intent(BaseActivity.this, PermissionActivity.class);
            i.putExtra("PERMISSIONS", details);
            i.putExtra("PERMISSIONS_DESCRIPTION",
                    AppConfig.withShortProductName(getString(R.string.permission_storage_msg)));

            startActivity(i);
            finish();
        }
    }
}
