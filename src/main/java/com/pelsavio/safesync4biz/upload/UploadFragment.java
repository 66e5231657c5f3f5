/*
 * Shows the upload queue as a list backed by the inherited extraItems. Each onResume starts a
 * LoadFilesTask, showing a waiting dialog, and the task refills extraItems through
 * FileListLoadCallback. Transfer events from UploadTransferListener reach handleTransferInfo,
 * which redraws or removes the matching row. Stopping uploads and restarting them after a result
 * both go through dialogs, opened from the menu or from notification commands, that report back to
 * onActivityResult with request codes 16 and 20.
 */
package com.pelsavio.safesync4biz.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.callback.ActionBarHolder;
import com.pelsavio.safesync4biz.base.BaseListFragment;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.StopTransferDlgFragment;
import com.pelsavio.safesync4biz.dialog.TransferResultDlgFragment;
import com.pelsavio.safesync4biz.dialog.WaitingDialogFragment;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.widget.AppActionBar;

import java.util.ArrayList;

public class UploadFragment extends BaseListFragment implements ItemActionListener {

    /**
     * Set from the host activity in onAttach and returned by createItemViews.
     */
    private AppActionBar actionBar = null;

    /**
     * Captured in onCreate and used to show and remove dialog fragments, including by
     * FileListLoadCallback.
     */
    android.support.v4.app.FragmentManager fragmentManager2 = null;

    private TransferManager transferManager = null;
    /**
     * The most recent load; loadFiles cancels one that has not finished before starting another.
     */
    private LoadFilesTask loadTask = null;

    public UploadFragment() {
        super();
    }

    @Override
    protected Toolbar createToolbar() {
        return null;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.upload_blank_msg);
    }

    @Override
    protected boolean isStyleConfigurable() {
        return false;
    }

    @Override
    protected BaseViewAdapter createAdapter(ViewStyle viewStyle) {
        // This fragment is the adapter's listener, so row events come back to the
        // ItemActionListener methods below.
        BaseViewAdapter adapter = new UploadListAdapter(extraItems, this);
        return adapter;
    }

    @Override
    protected void onScrollPositionChanged(int firstVisibleItem) {
    }

    @Override
    protected void onScrollUp(int offset) {
    }

    @Override
    protected void onScrollDown(int offset) {
    }

    @Override
    protected void onScrollIdle(int offset) {
    }

    @Override
    protected ArrayList createItemViews() {
        ArrayList views = new ArrayList();
        // actionBar is only set in onAttach(Context); before that, this adds null.
        views.add(actionBar);
        return views;
    }

    @Override
    protected boolean shouldSyncScroll() {
        return false;
    }

    @Override
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    @Override
    protected boolean isOverlayMode() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean shouldShowDivider() {
        return false;
    }

    @Override
    protected GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, TransferListItem item) {
    }

    @Override
    public boolean onItemLongClick(View view, int position, TransferListItem item) {
        return false;
    }

    @Override
    public void onItemRemove(View view, int position, TransferListItem item) {
        // Calls transferManager.addListener with the row's file, then deletes the row at position
        // and refreshes the whole list.
        transferManager.addListener(TransferType.Upload, item.getTransferFile());
        // position must still index this item in extraItems; removing by index shifts every later
        // row up by one.
        extraItems.remove(position);
        notifyDataChanged();
        // Once no upload is running, the upload notification is cancelled.
        if (!transferManager.isRunning(TransferType.Upload)) {
            transferManager.cancelNotification(TransferType.Upload);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ActionBarHolder callback;
        // A host that is not an ActionBarHolder makes attaching fail with a ClassCastException
        // that names the host.
        try {
            callback = (ActionBarHolder)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement UploadCallback");
        }
        actionBar = callback.getAppActionBar();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setHasOptionsMenu(true);
        // Kept here because the dialogs and the load callback need it after onCreate.
        fragmentManager2 = getFragmentManager();

        transferManager = TransferManager.getInstance();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list with the waiting dialog, so changes made while the screen
        // was away are picked up.
        loadFiles(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the screen calls clearCache on the shared upload ThumbnailLoader.
        ThumbnailLoader.getInstance().clearCache();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_upload, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the stop item while no upload runs. handleTransferInfo calls
        // supportInvalidateOptionsMenu when a transfer finishes, so this check runs again.
        if (!transferManager.isRunning(TransferType.Upload)) {
            MenuItem stopMenuItem = menu.findItem(R.id.menu_stop_upload);
            stopMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.menu_stop_upload:
            // Request code 16 must match the case in onActivityResult(int, int, Intent).
            StopTransferDlgFragment stopFragment = StopTransferDlgFragment
                    .newInstance(this, 16, TransferType.Upload,getString(R.string.ready_to_stop_upload_msg));
            FragmentUtils.showFragment(fragmentManager2, stopFragment, "StopTransferDlgFragment");
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 16: // stop-upload confirmation
            if (resultCode == Activity.RESULT_OK) {
                // data is read without a null check, so the dialog must return an intent that
                // carries a TransferType under "RequestType".
                TransferType type = (TransferType)data.getSerializableExtra("RequestType");
                // If the transfers ended while the dialog was open, nothing is removed or cleared.
                if (transferManager.isRunning(type)) {
                    transferManager.removeAllTransfers(type);
                    transferManager.cancelNotification(type);
                    extraItems.clear();
                    notifyDataChanged();
                }
            }
            break;
        case 20: // transfer result dialog
            // This is read whatever the resultCode is, so any result from the dialog starts
            // transfers of the returned type.
            TransferType type = (TransferType)data.getSerializableExtra("RequestType");
            transferManager.startTransfer(type);
            break;
        default:
            break;
        }
    }

    void handleTransferInfo(TransferInfo transferInfo) {
        // Only codes 12001, 12002 and 12003 are acted on; all other messages are ignored.
        switch (transferInfo.getMessage()) {
        case 12001:
            // A new wrapper finds the row because TransferListItem.equals compares TransferFiles;
            // -1 means the file is not listed, and nothing changes.
            TransferListItem item1 = new TransferListItem(transferInfo.getTransferFile());
            int res1 = extraItems.indexOf(item1);
            if (res1 != -1) {
                // Only that row is rebound, so its status or progress is redrawn without
                // refreshing the whole list.
                recyclerView.getAdapter().notifyItemChanged(res1);
            }
            break;
        case 12002:
            TransferListItem item2 = new TransferListItem(transferInfo.getTransferFile());
            int res2 = extraItems.indexOf(item2);
            if (res2 != -1) {
                recyclerView.getAdapter().notifyItemChanged(res2);
            }
            // A finished transfer rebuilds the options menu, so onPrepareOptionsMenu can hide the
            // stop item.
            if (transferInfo.isFinish()) {
                getActivity().supportInvalidateOptionsMenu();
            }
            break;
        case 12003:
            TransferListItem item3 = new TransferListItem(transferInfo.getTransferFile());
            int res3 = extraItems.indexOf(item3);
            if (res3 != -1) {
                // The row leaves the data before its index is reported. For example, removing
                // index 2 of 5 leaves rows 0 and 1, and the former rows 3 and 4 become 2 and 3.
                extraItems.remove(res3);
                notifyItemRemoved(res3);
            }
            if (transferInfo.isFinish()) {
                getActivity().supportInvalidateOptionsMenu();
            }
            break;
        default:
            break;
        }
    }

    void handleNotifyCommand(Bundle args) {
        // Commands other than 2 and 3 do nothing.
        switch (args.getInt("Notify_Command")) {
        case 2: // show the transfer result
            // Request code 20 must match the case in onActivityResult(int, int, Intent), which
            // restarts the upload.
            TransferResultDlgFragment fragment = TransferResultDlgFragment.newInstance(this, 20,
                    TransferType.Upload);
            FragmentUtils.showFragment(fragmentManager2, fragment, "TransferResultDlgFragment");
            break;
        case 3: // ask whether to stop the upload
            StopTransferDlgFragment stopFragment = StopTransferDlgFragment.newInstance(this, 16,
                    TransferType.Upload, getString(R.string.ready_to_stop_upload_msg));
            FragmentUtils.showFragment(fragmentManager2, stopFragment, "StopTransferDlgFragment");
            break;
        default:
            break;
        }
    }

    private void createFooterView() {
        // Cancelling a load that is pending or running means its onPostExecute is not called, so
        // an old list cannot overwrite a newer one; a finished task is simply replaced.
        if (loadTask != null && !loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void loadFiles(boolean showLoadingDialog) {
        createFooterView();

        if (showLoadingDialog) {
            WaitingDialogFragment fragment = WaitingDialogFragment.newInstance(this, 1);
            // FileListLoadCallback removes this dialog by the same tag, so the two tags must
            // match.
            FragmentUtils.showFragment(fragmentManager2, fragment, "WaitingDialogFragment");
        }

        // The flag travels with the callback, so the dialog is removed only when one was shown.
        loadTask = new LoadFilesTask(new FileListLoadCallback(this, showLoadingDialog));
        loadTask.execute();
    }

}
