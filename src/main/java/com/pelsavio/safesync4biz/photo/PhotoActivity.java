/*
 * Runs the photo-picker screen for an upload. It first checks the destination extras, then starts
 * a background PhotoScanTask over external storage behind a waiting dialog. Through
 * PhotoActivityScanListener, the scan result fills folders and the folder list is shown.
 * openFolder swaps in a PhotoFileFragment for one folder, and onFileListCancel swaps the folder
 * list back. Home and back pick between that and finish() by the current fragment's tag, and
 * startUpload ends with RESULT_OK. The ThumbnailLoader made here is exposed through getImageLoader
 * and, with the scan task and PhotoCache, is torn down in onDestroy.
 */
package com.pelsavio.safesync4biz.photo;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.dialog.CancelableWaitingDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.WaitingListener;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity implements WaitingListener, PhotoFileCallback, PhotoFolderCallback {

    private ThumbnailLoader thumbnailCache = null;
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Scanned FolderItem list, refilled by PhotoActivityScanListener; openFolder indexes into it,
     * so a folder index must come from this list as it stands after the scan.
     */
    ArrayList folders = new ArrayList<FolderItem>();

    static boolean enableTransition = true;

    /**
     * Static, so the value read from R.integer.scroll_low in onCreate is one shared value visible
     * across the package.
     */
    static int scrollThreshold = 10;

    /**
     * Kept so onDestroy and onWaitingCancelled can cancel the scan while it is still running.
     */
    private PhotoScanTask scanTask = null;

    @Override
    public int getLayoutResId() {
        return R.layout.photo_activity;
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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both destination extras are required; without either, the activity ends before it
        // registers the receiver or starts a scan, and onDestroy tolerates both being absent.
        if (getIntent().getStringExtra("UploadDestinedUrl") == null
                || getIntent().getStringExtra("UploadDestinaFolderName") == null) {
            finish();
            return;
        }

        // The scan walks external storage, so without mounted storage there is nothing to list.
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToastById(PhotoActivity.this, R.string.no_sdcard, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        scrollThreshold = getResources().getInteger(R.integer.scroll_low);
        getSupportActionBar().setTitle(getString(R.string.photo_gallery));

        // Registered here and unregistered in onDestroy; the receiver holds a reference to this
        // activity.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Get arguments
        String destinedUrl = getIntent().getStringExtra("UploadDestinedUrl");
        String destinedFolderName = getIntent().getStringExtra("UploadDestinaFolderName");
        // Defaults to false when the caller omits NeedEncrypt.
        boolean needEncrypt = getIntent().getBooleanExtra("NeedEncrypt", false);

        // Start to scan all photos
        thumbnailCache = new ThumbnailLoader();
        // Drops photo lists left by an earlier scan before this scan stores a fresh list per
        // folder in PhotoCache.
        PhotoCache.clearPhotos();
        // The listener calls back into this activity to fill folders and replace the waiting
        // dialog with the folder list.
        scanTask = new PhotoScanTask(
                destinedUrl,
                destinedFolderName,
                needEncrypt,
                thumbnailCache,
                StoragePaths.externalRoot,
                new PhotoActivityScanListener(this));
        // Shown under the tag ActivityWaitingDlgFragment before the scan starts, because the scan
        // listener removes it by that same tag when results arrive.
        CancelableWaitingDialogFragment dlgFragment = new CancelableWaitingDialogFragment();
        FragmentUtils.showFragment(fragmentManager, dlgFragment, "ActivityWaitingDlgFragment");
        scanTask.execute();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as happens when onCreate returned early.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A cancelled AsyncTask skips onPostExecute, so cancelling here keeps the scan listener
        // from touching a destroyed activity.
        if (scanTask != null && !scanTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            scanTask.cancel(true);
        }
        if (thumbnailCache != null) {
            thumbnailCache.cancelAll();
        }
        // Releases the per-folder photo lists the scan stored.
        PhotoCache.clearPhotos();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBar.setVisibility(View.VISIBLE);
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
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // From the file list, home returns to the folder list; from anywhere else it
                // closes the activity.
                if (currentFragment().getTag().equals("PhotoFileFragment")) {
                    onFileListCancel();
                } else {
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the home button.
        if (currentFragment().getTag().equals("PhotoFileFragment")) {
            onFileListCancel();
        } else {
            finish();
        }
    }

    /**
     * Whatever fragment sits in photo_frame now; openFolder, onFileListCancel and the scan
     * listener each replace it.
     */
    private Fragment currentFragment() {
        return fragmentManager.findFragmentById(R.id.photo_frame);
    }

    @Override
    public AppActionBar getAppActionBar() {
        return actionBar;
    }

    ////// Implements methods for ActivityWaitingDialogFragment
    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onWaitingCancelled() {
        // Stops a running scan and any pending thumbnail loads before finishing; relies on
        // thumbnailCache having been created in onCreate.
        if (scanTask != null && !scanTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            scanTask.cancel(true);
        }
        // cancel thumbnail scanning
        thumbnailCache.cancelAll();
        finish();
    }

    @Override
    public ThumbnailLoader getImageLoader() {
        return thumbnailCache;
    }

    @Override
    public ArrayList getFolders() {
        return folders;
    }

    @Override
    public void openFolder(int folderIndex) {
        // Setup new fragment showing selected folder
        actionBar.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        // The chosen folder's id and display name become PhotoFileFragment's arguments;
        // folderIndex must be within folders, or get throws.
        bundle.putString("Photo_Folder_id", ((FolderItem)folders.get(folderIndex)).getId());
        bundle.putString("Photo_Folder_Name", ((FolderItem)folders.get(folderIndex)).getDisplayName());

        Fragment photoFileFragment = new PhotoFileFragment();
        photoFileFragment.setArguments(bundle);
        // Slides the file list in from the right; its tag PhotoFileFragment is what home and back
        // test for.
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.photo_frame, photoFileFragment, "PhotoFileFragment")
                .commit();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void startUpload() {
        // RESULT_OK is returned to the caller with no result intent attached here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFileListCancel() {
        actionBar.setVisibility(View.VISIBLE);

        // Looked up by the tag the scan listener gave it; if it is not found, nothing changes and
        // the file list stays.
        Fragment photoFolderFragment = fragmentManager.findFragmentByTag("PhotoFolderFragment");
        if (photoFolderFragment != null) {
            fragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.photo_frame, photoFolderFragment, "PhotoFolderFragment")
                    .commit();
        }
    }
}
