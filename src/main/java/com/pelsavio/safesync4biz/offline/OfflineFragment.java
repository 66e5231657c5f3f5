/*
 * Shows the offline-file list and lets the user open, update, remove and stop downloading these
 * files. OfflineLoadTask loads items in the background into the inherited extraItems list, which
 * the adapter shows and ListLoadCallback rewrites; each new load cancels the tracked previous one.
 * Opening an item first checks its state online through SyncProvider, with the answer returning
 * via TransferCallback to onRequestResult. It then ends in the offline viewer, an external
 * ACTION_VIEW activity, or a decrypt request answered by DecryptCallback. Dialogs report back
 * through onActivityResult, keyed by the request code each one was created with.
 */
package com.pelsavio.safesync4biz.offline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.TransferDispatcher;
import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseListFragment;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.callback.MainView;
import com.pelsavio.safesync4biz.callback.Reloadable;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateDialogFragment;
import com.pelsavio.safesync4biz.dialog.StopTransferDlgFragment;
import com.pelsavio.safesync4biz.dialog.TransferResultDlgFragment;
import com.pelsavio.safesync4biz.dialog.VirusDialogFragment;
import com.pelsavio.safesync4biz.dialog.WaitingDialogFragment;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.callback2.MainViewListener;
import com.pelsavio.safesync4biz.listener.TransferStateListener;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.offlineviewer.OfflineViewerActivity;
import com.pelsavio.safesync4biz.offlineviewer.OfflineViewerData;
import com.pelsavio.safesync4biz.offlineviewer.OfflineViewerData.ViewType;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;
import com.pelsavio.safesync4biz.widget.MainTabBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class OfflineFragment extends BaseListFragment implements MainViewListener, TransferStateListener, OfflineItemListener {
    /**
     * Set from setUserVisibleHint. It gates the load on resume, whether refresh state reaches the
     * host, and whether swipe is enabled.
     */
    private boolean multiSelectMode = false;
    /**
     * True between onResume and onPause; setUserVisibleHint only touches the view while it is set.
     */
    private boolean resumed = false;

    private MainView mainCallback = null;
    Reloadable offlineCallback = null;

    /**
     * Last orientation seen in onConfigurationChanged. -1 matches no Configuration orientation, so
     * the first change always counts as new.
     */
    private int orientation2 = -1;
    SwipeRefreshLayout swipeRefreshLayout = null;
    private AppActionBar actionBar = null;
    MainTabBar tabBar = null;
    private FragmentInfo fragmentInfo = null;

    private Handler handler = null;
    private SyncProvider syncProvider = null;
    private SboxClient sboxProvider = null;
    private OfflineProvider offlineProvider = null;
    private TransferManager transferManager = null;
    NetworkHelper sboxSettings = null;

    /**
     * The load in flight, if any. cancelLoading cancels it before a new load starts and when the
     * fragment pauses.
     */
    private OfflineLoadTask loadTask = null;
    /**
     * Id of the pending checkOfflineFile request. It is cancelled before a new check and when the
     * waiting dialog is cancelled, and onRequestResult clears it.
     */
    private String requestId = null;
    /**
     * Path set by DecryptCallback before the decrypted file goes to an external viewer.
     * onActivityResult case 1000 passes it to FileUtils.startFileTask and clears it.
     */
    String openingPath = null;
    /**
     * Set when the waiting dialog is cancelled so that DecryptCallback drops a late decrypt
     * answer. openItem clears it before each new decrypt request.
     */
    boolean ignoreDecryptResult = false;

    /**
     * One listener serves every checkOfflineFile request and routes each answer to
     * onRequestResult.
     */
    private TransferDispatcher transferListener = new TransferCallback(this);

    @Override
    protected GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return null;
    }

    @Override
    @SuppressLint("InflateParams")
    protected Toolbar createToolbar() {
        return null;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.offline_blank_msg);
    }

    @Override
    protected boolean isStyleConfigurable() {
        return true;
    }

    @Override
    protected boolean shouldShowDivider() {
        return false;
    }

    @Override
    protected BaseViewAdapter createAdapter(ViewStyle viewStyle) {
        // The adapter gets extraItems itself, so in-place changes followed by notifyDataChanged
        // are what it shows.
        return new OfflineViewAdapter(viewStyle, extraItems, this);
    }

    @Override
    protected void onScrollPositionChanged(int index) {
    }

    @Override
    protected void onScrollUp(int index) {
    }

    @Override
    protected void onScrollDown(int index) {
    }

    @Override
    protected void onScrollIdle(int index) {
    }

    @Override
    protected ArrayList createItemViews() {
        // A new local list that shadows the field; it holds only the host's action bar and tab
        // bar.
        ArrayList extraItems = new ArrayList();
        extraItems.add(actionBar);
        extraItems.add(tabBar);
        return extraItems;
    }

    @Override
    protected boolean shouldSyncScroll() {
        return true;
    }

    @Override
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefreshLayout;
    }

    @Override
    public void showMenu() {
    }

    @Override
    public void hideMenu() {
    }

    @Override
    protected boolean isOverlayMode() {
        // Relies on onAttach having set mainCallback.
        return mainCallback.isActionModeActive();
    }

    @Override
    protected boolean isSwipeEnabled() {
        // Swipe-to-refresh follows the multiSelectMode flag.
        return multiSelectMode;
    }

    @Override
    public void onItemClick(View v, int pos, OfflineItem item) {
        // Nothing opens without external storage, and clicks on DownloadItem rows are ignored.
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
        } else if (!(item instanceof DownloadItem)) {
            OfflineFileRecord info = (OfflineFileRecord) item.getSource();
            // Online, the item's state is checked first and the answer arrives in onRequestResult.
            // Offline, the local copy opens directly.
            if (isNetworkAvailable()) {
                showWaitingDialog();
                // Cancels any earlier check so only the latest request can report back.
                syncProvider.cancelTask(requestId);
                requestId = syncProvider.checkOfflineFile(
                        info, 2000L, 4000L, handler, transferListener, true);
            } else {
                openItem(info);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View v, int pos, OfflineItem item) {

        return false;
    }

    @Override
    public void onItemMenuClick(View v, int pos, OfflineItem item) {
        showItemMenu(v, item);
    }

    @Override
    public void onItemCancelClick(View v, int pos, OfflineItem item) {
        transferManager.addListener(TransferType.Offline, (TransferFile) item.getSource());
        // The notification is cancelled only when no offline transfer is still running.
        if (!transferManager.isRunning(TransferType.Offline)) {
            transferManager.cancelNotification(TransferType.Offline);
        }
        loadItems(false, null);
    }

    @Override
    public void onMenuOpened() {
        // RefreshCallback also asks the host to reload once the list is rebuilt, if the network is
        // available.
        loadItems(false, new RefreshCallback(this));
    }

    @Override
    public void refresh() {
        onMenuOpened();
    }

    @Override
    public void bindMenu(FloatingActionMenu menu, MainBlockLayout layout) {
    }

    @Override
    public void onTabChanged(int tab) {
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public void onMenuClosed() {
        // Cached thumbnails are dropped before the grid layout is rebuilt.
        OfflineThumbnailLoader.getInstance().clearCache();
        rebuildGridLayout();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean multiSelect) {
        // Before onResume only the flag is stored, and onResume does the load. While resumed,
        // turning it on starts a load; turning it off cancels loading and drops cached thumbnails.
        multiSelectMode = multiSelect;
        if (resumed) {
            updateFooterVisibility();
            setListRefreshing(false);
            postRefreshState(true);
            if (multiSelectMode) {
                updateRefreshLayout();
                loadItems(false, null);
            } else {
                OfflineThumbnailLoader.getInstance().clearCache();
                cancelLoading();
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement both MainView and Reloadable. Otherwise attaching fails with a
        // ClassCastException naming the context.
        try {
            mainCallback = (MainView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MainCallback");
        }

        try {
            offlineCallback = (Reloadable) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OfflineCallback");
        }

        // The refresh layout, action bar and tab bar belong to the host and are shared with it,
        // not created here.
        swipeRefreshLayout = mainCallback.getRefreshLayout();
        actionBar = mainCallback.getAppActionBar();
        tabBar = mainCallback.getTabBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a FragmentInfo under "Bundle_Key". loadItems uses its title and
        // addToTransferTask uses its uri.
        fragmentInfo = (FragmentInfo) getArguments().getSerializable("Bundle_Key");
        // Passed together with the listeners to checkOfflineFile and requestMetadata.
        handler = new Handler();
        syncProvider = CoreFacade.getInstance().getSyncProvider();
        sboxProvider = CoreFacade.getInstance().getAccountProvider();
        offlineProvider = CoreFacade.getInstance().getOfflineProvider();
        transferManager = TransferManager.getInstance();
        sboxSettings = NetworkHelper.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        updateFooterVisibility();
        // Loads only if the flag from setUserVisibleHint is already true.
        if (multiSelectMode) {
            updateRefreshLayout();
            loadItems(false, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        // Stops the in-flight load and frees cached thumbnails while paused.
        cancelLoading();
        OfflineThumbnailLoader.getInstance().clearCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The thumbnail cache is cleared only on a real orientation change in grid view. For
        // example, portrait to landscape clears it in grid view, while the same change in list
        // view keeps it.
        if (newConfig.orientation != orientation2) {
            orientation2 = newConfig.orientation;

            ViewStyle viewStyle = settings.getViewStyle();
            if (viewStyle.equals(ViewStyle.GridView)) {
                OfflineThumbnailLoader.getInstance().clearCache();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Each case answers what was started with that code: 1 is the waiting dialog, 8 message
        // dialogs, 10 the large-update confirmation, 11 the update prompt, 13 the delete
        // confirmation, 16 stop-transfer, 20 the transfer result and 1000 the external viewer.
        switch (requestCode) {
            case 1:
                // Cancelling the wait abandons the pending check and any decrypt in flight. The
                // flag makes DecryptCallback drop the decrypt answer if it still arrives.
                if (resultCode == Activity.RESULT_CANCELED) {
                    syncProvider.cancelTask(requestId);
                    ignoreDecryptResult = true;
                    cancelLoading();
                    notifyDataChanged();
                    FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
                }
                break;
            case 8:
                FragmentUtils.removeFragment(fragmentManager, "MessageDlgFragment");
                break;
            case 10: {
                OfflineFileRecord item = (OfflineFileRecord) data.getSerializableExtra("RequestInfo");
                if (resultCode == Activity.RESULT_OK) {
                    addToTransferTask(item);
                }
            }
            break;
            case 11: {
                // For an out-of-date file, RESULT_OK queues a fresh download; any other result
                // opens the local copy as it is.
                OfflineFileRecord item = (OfflineFileRecord) data.getSerializableExtra("RequestInfo");
                if (resultCode == Activity.RESULT_OK) {
                    addToTransferTask(item);
                } else {
                    openItem(item);
                }
            }
            break;
            case 13: {
                if (resultCode == Activity.RESULT_OK) {
                    OfflineFileRecord item = (OfflineFileRecord) data.getSerializableExtra("RequestInfo");
                    offlineProvider.deleteRecord(item);
                    loadItems(false, null);
                }
            }
            break;
            case 16: {
                if (resultCode == Activity.RESULT_OK) {
                    TransferType type = (TransferType) data.getSerializableExtra("RequestType");
                    // Transfers are removed, and the list reloaded, only if some are still
                    // running.
                    if (transferManager.isRunning(type)) {
                        transferManager.removeAllTransfers(type);
                        transferManager.cancelNotification(type);
                        loadItems(false, null);
                    }
                }
            }
            break;
            case 20: {
                // Runs for any result code and restarts the transfers of the returned type.
                TransferType type = (TransferType) data.getSerializableExtra("RequestType");
                transferManager.startTransfer(type);
            }
            break;
            case 1000:
                // Gives the path recorded before the external viewer opened to the same hand-off
                // DecryptCallback makes for an ignored result.
                FileUtils.startFileTask(openingPath);
                openingPath = null;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The stop-download entry is shown only while offline transfers run, and sort is always
        // hidden here.
        if (transferManager.isRunning(TransferType.Offline)) {
            menu.findItem(R.id.menu_stop_download).setVisible(true);
        } else {
            menu.findItem(R.id.menu_stop_download).setVisible(false);
        }
        menu.findItem(R.id.menu_sort).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_stop_download: {
                StopTransferDlgFragment sfragment = StopTransferDlgFragment.newInstance(
                        this, 16, TransferType.Offline, getString(R.string.ready_to_stop_download_msg));
                FragmentUtils.showFragment(fragmentManager, sfragment, "StopTransferDlgFragment");
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onLoaded() {
        loadItems(false, null);
    }

    @Override
    public void onTransferChanged(TransferType type, TransferInfo info) {
        switch (info.getMessage()) {
            // Progress of one transfer redraws just its row. indexOf matches the new wrapper to an
            // existing row only through DownloadItem's equals, and a transfer not in the list is
            // skipped. Codes 12015 and 12016 reload the whole list.
            case 12014:
                DownloadItem item = new DownloadItem(info.getTransferFile());
                int id = extraItems.indexOf(item);
                if (id != -1) {
                    recyclerView.getAdapter().notifyItemChanged(id);
                }
                break;
            case 12015:
                loadItems(false, null);
                break;
            case 12016:
                loadItems(false, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotify(Bundle bundle) {
        // Command 2 shows the transfer-result dialog (code 20) and command 3 the stop-transfer
        // dialog (code 16); other commands are ignored.
        int command = bundle.getInt("Notify_Command");
        switch (command) {
            case 2: {
                TransferResultDlgFragment sfragment = TransferResultDlgFragment.newInstance(
                        this, 20, TransferType.Offline);
                FragmentUtils.showFragment(fragmentManager, sfragment, "TransferResultDlgFragment");
            }
            break;
            case 3: {
                StopTransferDlgFragment sfragment = StopTransferDlgFragment.newInstance(
                        this, 16, TransferType.Offline, getString(R.string.ready_to_stop_download_msg));
                FragmentUtils.showFragment(fragmentManager, sfragment, "StopTransferDlgFragment");
            }
            break;
            default:
                break;
        }
    }

    private void setListRefreshing(boolean refreshing) {
        // Refresh state reaches the host only while multiSelectMode is set.
        if (multiSelectMode) {
            mainCallback.setRefreshing(refreshing);
        }
    }

    final boolean isNetworkAvailable() {
        return sboxSettings.isNetworkAvailable(true);
    }

    private void showWaitingDialog() {
        WaitingDialogFragment sfragment = WaitingDialogFragment.newInstance(this, 1);
        FragmentUtils.showFragment(fragmentManager, sfragment, "WaitingDialogFragment");
    }

    private void cancelLoading() {
        // A finished task stays in loadTask; only an unfinished one is cancelled and cleared.
        if (loadTask != null && !loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void loadItems(final boolean refresh, final LoadCallback callback) {
        // Every reload passes through here and resets the title first.
        mainCallback.setActionBarTitle(fragmentInfo.getTitle());

        // Without external storage, the list is emptied under the same lock ListLoadCallback uses,
        // a toast explains why, and no task starts.
        if (!StorageUtils.isExternalStorageMounted()) {
            synchronized (extraItems) {
                extraItems.clear();
                hideFooter();
                notifyDataChanged();
                swipeRefreshLayout.setRefreshing(false);

                AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
            }
        } else {
            // The previous load is cancelled before the new task replaces it, so only the newest
            // one is tracked.
            cancelLoading();

            // refresh controls both the waiting dialog shown here and its removal in
            // ListLoadCallback.
            if (refresh) {
                showWaitingDialog();
            }

            loadTask = new OfflineLoadTask(new ListLoadCallback(this, refresh, callback));
            loadTask.execute();
        }
    }

    void addToTransferTask(OfflineFileRecord item) {
        // Queues a download of the record into the storage directory under the fragment's uri. A
        // queued transfer with the same destination, lowercased in the default locale, is removed
        // before the new task is added.
        String destPath = FileUtils.getFileName(HumyoConstant.storageDirectory, false);
        TransferFile task = TransferFile.getInstance(item, fragmentInfo.getUri(), destPath);
        ArrayList<TransferFile> tasks = new ArrayList<>();

        ArrayList<String> duplicatePaths = new ArrayList<>();
        if (transferManager.containsTransfer(TransferType.Offline, task.getFullDestination().toLowerCase(Locale.getDefault()))) {
            duplicatePaths.add(task.getFullDestination().toLowerCase(Locale.getDefault()));
        }

        tasks.add(task);

        for (String path : duplicatePaths) {
            transferManager.removeTransfer(TransferType.Offline, path);
        }

        transferManager.addTransfers(TransferType.Offline, tasks);

        AppUtils.showToastById(getActivity(), R.string.add_to_task, Toast.LENGTH_SHORT);
        loadItems(false, null);
    }

    private void showItemMenu(View v, OfflineItem item) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.inflate(R.menu.menu_offline_item);
        // The update entry is kept only for OUT_OF_DATE items, so ItemMenuClickListener's update
        // case runs only for those.
        if (!item.getOfflineStatus().equals(OfflineProvider.OfflineStatus.OUT_OF_DATE)) {
            popup.getMenu().removeItem(R.id.offline_item_update);
        }
        popup.setOnMenuItemClickListener(new ItemMenuClickListener(this, item));
        popup.show();
    }

    void onRequestResult(int error, OfflineFileRecord item) {
        // Answer to the check started in onItemClick. Error 10211 also triggers a redraw. The
        // record's status then picks the path: out-of-date shows the update prompt (code 11),
        // VRIUS_FILE shows the virus dialog (code 12, which onActivityResult passes to the
        // superclass), and anything else opens the file.
        requestId = null;

        if (error == 10211) {
            notifyDataChanged();
        }
        if (item.getStatus().equals(OfflineProvider.OfflineStatus.OUT_OF_DATE)) {
            FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
            OfflineUpdateDialogFragment ufragment = OfflineUpdateDialogFragment.newInstance(
                    this, 11, item);
            FragmentUtils.showFragment(fragmentManager, ufragment, "OfflineUpdateDlgFragment");
        } else if (item.getStatus().equals(OfflineProvider.OfflineStatus.VRIUS_FILE)) {
            FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
            VirusDialogFragment vfragment = VirusDialogFragment.newInstance(this, 12);
            FragmentUtils.showFragment(fragmentManager, vfragment, "VirusDlgFragment");
        } else {
            openItem(item);
        }
    }

    private void openItem(OfflineFileRecord item) {
        cancelLoading();

        ViewType viewType = null;
        int index = -1;
        // The first ViewType in declaration order whose viewer data holds the record wins. Its
        // index is passed to OfflineViewerActivity.
        viewType_loop:
        for (ViewType type : ViewType.values()) {
            int result = OfflineViewerData.indexOfViewerInfo(type, item);
            if (result != -1) {
                viewType = type;
                index = result;
                break viewType_loop;
            }
        }

        if (index != -1) {
            FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");

            Intent intent = new Intent(getActivity(), OfflineViewerActivity.class);
            intent.putExtra("VIEW_TYPE", viewType);
            intent.putExtra("VIEW_INFO_POSITION", index);
            getActivity().startActivity(intent);
        } else {
            // Clears a cancel left over from an earlier request so this decrypt's answer is not
            // dropped.
            ignoreDecryptResult = false;
            File localFile = new File(item.getLocalPath());
            final boolean fromSbox = FileUtils.isSboxFile(localFile.getName());
            // An sbox file gets the sbox_disable message when isBusy() is false. Otherwise its
            // metadata is requested and DecryptCallback finishes the open.
            if (fromSbox && !sboxProvider.isBusy()) {
                FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
                MessageDialogFragment sfragment = MessageDialogFragment.newInstance(
                        this, 8,
                        getString(R.string.sbox_decrypt_fail_title), getString(R.string.sbox_disable_msg));
                FragmentUtils.showFragment(fragmentManager, sfragment, "MessageDlgFragment");
            } else if (fromSbox) {
                try {
                    // The waiting dialog may already be up from onItemClick; showing it only when
                    // absent avoids a second copy.
                    if (!FragmentUtils.hasFragment(fragmentManager, "WaitingDialogFragment")) {
                        showWaitingDialog();
                    }
                    sboxProvider.requestMetadata(localFile.getAbsolutePath(), false, handler, new DecryptCallback(this));
                } catch (SboxException e) {
                    e.printStackTrace();
                    FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
                    MessageDialogFragment sfragment = MessageDialogFragment.newInstance(
                            this, 8,
                            getString(R.string.sbox_decrypt_fail_title), getString(R.string.sbox_decrypt_fail_msg));
                    FragmentUtils.showFragment(fragmentManager, sfragment, "MessageDlgFragment");
                }
            } else {
                // Files that are not sbox files open right away.
                FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
                openFile(localFile);
            }
        }
    }

    /**
     * Opens the file in an external app chosen by MIME type, with request code 1000 so
     * onActivityResult runs the follow-up. A missing file, a null or "unknown" MIME type, and the
     * lack of an app to handle it all end in the same error toast.
     */
    void openFile(File localFile) {
        if (localFile != null && localFile.exists()) {
            try {
                String mime = FileUtils.getMimeType(localFile.getName());
                if (mime != null && !mime.equals("unknown")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(localFile);
                    intent.setDataAndType(uri, mime);
                    startActivityForResult(intent, 1000);
                } else {
                    AppUtils.showToastById(getActivity(), R.string.download_openfile_error, Toast.LENGTH_SHORT);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // When no app can open the file, the case 1000 hand-off runs at once.
                FileUtils.startFileTask(openingPath);
                openingPath = null;
                AppUtils.showToastById(getActivity(), R.string.download_openfile_error, Toast.LENGTH_SHORT);
            }
        } else {
            AppUtils.showToastById(getActivity(), R.string.download_openfile_error, Toast.LENGTH_SHORT);
        }
    }
}
