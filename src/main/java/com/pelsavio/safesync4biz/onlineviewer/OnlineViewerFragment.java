/*
 * Shows a thumbnail preview of one remote node passed in its arguments and runs the actions chosen
 * from a menu: share, stop sharing, rename, delete, and save or remove an offline copy.
 * Confirmations come back from dialog fragments through onActivityResult, keyed by request code,
 * which then starts a core task and keeps its id in pendingTaskId; most task starts cancel the
 * previous one first, so one task is tracked at a time. The share action chains
 * MobileSettingsCallback, PolicyCallback and ShareNodeCallback, which read and write this
 * fragment's package-visible fields. Thumbnail loading reports back through onLoadStateChanged,
 * which shows one of the progress, image or warning views.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.AbortDispatcher;
import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;
import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.callback.OnlineViewerCallback;
import com.pelsavio.safesync4biz.dialog.DeleteNodeDialogFragment;
import com.pelsavio.safesync4biz.dialog.DownloadOverwriteDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.dialog.RenameNodeDialogFragment;
import com.pelsavio.safesync4biz.dialog.StopShareDlgFragment;
import com.pelsavio.safesync4biz.dialog.WaitingDialogFragment;
import com.pelsavio.safesync4biz.dialog.DeleteOfflineDialogFragment;
import com.pelsavio.safesync4biz.dialog.DownloadLargeDialogFragment;
import com.pelsavio.safesync4biz.base.BaseViewerLoader.ViewerLoaderState;
import com.pelsavio.safesync4biz.base.LoadStateListener;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class OnlineViewerFragment extends Fragment implements View.OnClickListener, LoadStateListener {

    /**
     * Key under which the node is stored in the arguments bundle; the node is read back under the
     * same key in onCreate(Bundle).
     */
    final static String ARG_VIEWER_NODE = "VIEWER_NODE";

    /**
     * Request codes are told apart in onActivityResult, so each must stay distinct; the two
     * package-visible ones are also used by ShareNodeCallback.
     */
    private static final int REQUEST_WAITING = 1;
    private static final int REQUEST_RENAME = 3;
    private static final int REQUEST_DELETE = 4;
    static final int REQUEST_FILE_L_SHARE_SETTINGS = 6;
    static final int REQUEST_MESSAGE_DLG = 8;
    private static final int REQUEST_OFFLINE_REMOVE = 13;
    private static final int REQUEST_DOWNLOAD_LARGE = 14;
    private static final int REQUEST_DOWNLOAD_OVERWRITE = 15;
    private static final int REQUEST_STOP_SHARE = 23;

    /**
     * Set in onAttach from the host activity, and needed by initDependencies to obtain the
     * thumbnail loader.
     */
    OnlineViewerCallback callback = null;

    /**
     * Stays -1 until onCreate reads the current orientation, and is compared in
     * onConfigurationChanged to decide whether to rebuild the layout.
     */
    private int orientation = -1;

    HumyoNode node = null;

    /**
     * Last state reported by the loader; retryLoad reads it to decide whether a reload is
     * worthwhile.
     */
    private ViewerLoaderState state = ViewerLoaderState.INIT;
    private ProgressBar progressBar = null;
    private ImageView thumbnailView = null;
    private View warningView = null;

    FragmentManager fragmentManager = null;

    private NetworkHelper connectionManager = null;
    AppPreferences policyStore = null;

    private OnlineViewerLoader thumbnailLoader = null;

    /**
     * Id of the one core task whose reply is still wanted, or null when none is. The callbacks
     * shown compare incoming task ids against it, so clearing or replacing it makes a late reply
     * be ignored.
     */
    String pendingTaskId = null;

    Handler handler = null;
    SyncProvider syncProvider = null;

    private OfflineProvider offlineProvider = null;
    private TransferManager transferManager = null;

    /**
     * The node is passed through the arguments bundle so it can be read back in onCreate when the
     * framework recreates the fragment. The cast means the node must be Serializable at runtime.
     */
    static OnlineViewerFragment newInstance(HumyoNode node) {
        OnlineViewerFragment fragment = new OnlineViewerFragment();
        Bundle args = new Bundle();
        args.putSerializable(OnlineViewerFragment.ARG_VIEWER_NODE, (Serializable) node);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The body is empty and super is not called, so the base class's handling of this hint does
     * not run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // onAttach runs before onCreate, so the callback is available when initDependencies
            // uses it.
            callback = (OnlineViewerCallback) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnlineViewerCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments
        Bundle arguments = getArguments();
        // Without a node, the host activity is finished and initialization is skipped, leaving
        // every dependency field null.
        if (arguments == null || arguments.getSerializable(ARG_VIEWER_NODE) == null) {
            SafeSyncLog.logError("OnlineViewerFragment", "args data is null!");
            getActivity().finish();
            return;
        }

        initDependencies();
        orientation = getActivity().getResources().getConfiguration().orientation;
        node = (HumyoNode) arguments.getSerializable(ARG_VIEWER_NODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.viewer_fragment, container, false);

        bindViews(layout);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because it needs both the loader from onCreate and the
        // thumbnail view bound in onCreateView.
        refreshThumbnail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (thumbnailView != null) {
            // The view is then cleared of its drawable so it no longer holds the image after the
            // view hierarchy is gone.
            thumbnailLoader.showImage(node, thumbnailView);

            thumbnailView.setImageDrawable(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = null;
        boolean forcePassword = false;
        String password = null;
        String expiration = null;

        switch (requestCode) {
            // Cancelling the waiting dialog cancels the core task and clears the tracked id, so
            // any reply that still arrives no longer matches pendingTaskId.
            case OnlineViewerFragment.REQUEST_WAITING:
                // Cancel core working task.
                if (resultCode == Activity.RESULT_CANCELED) {
                    syncProvider.cancelTask(pendingTaskId);

                    // Clear core working task ID.
                    pendingTaskId = null;
                }
                break;
            // The confirming branches below follow the same order: show the waiting dialog, cancel
            // whatever task is pending, then store the new task's id so that only its reply is
            // handled.
            case OnlineViewerFragment.REQUEST_RENAME:
                if (resultCode == Activity.RESULT_OK) {
                    // Show waiting dialog.
                    showWaitingDialog();

                    // Get name.
                    message = data.getStringExtra("NewName");

                    // Cancel core working task.
                    syncProvider.cancelTask(pendingTaskId);

                    // Rename node.
                    pendingTaskId = syncProvider.renameNode(node, message, handler, renameCallback);

                }
                break;
            case OnlineViewerFragment.REQUEST_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    // Show waiting dialog.
                    showWaitingDialog();

                    // Cancel core working task.
                    syncProvider.cancelTask(pendingTaskId);

                    // Delete node.
                    pendingTaskId = syncProvider.deleteNode(node, handler, deleteCallback);
                }
                break;

            // Reads the password, expiration and force-password choice returned by the share
            // settings dialog; missing extras become false or null.
            case OnlineViewerFragment.REQUEST_FILE_L_SHARE_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    // Show waiting dialog.
                    showWaitingDialog();
                    forcePassword = data.getBooleanExtra("RequestPasswordChange", false);
                    password = data.getStringExtra("RequestPassword");
                    expiration = data.getStringExtra("RequestExpireTime");

                    // Cancel core working task.
                    syncProvider.cancelTask(pendingTaskId);

                    // Share node.
                    pendingTaskId = syncProvider.shareLink(
                        node,
                        password,
                        expiration,
                        forcePassword,
                        handler,
                        passwordCallback);
                }
                break;
            // Removes the message dialog whatever its result code.
            case REQUEST_MESSAGE_DLG:
                FragmentUtils.removeFragment(fragmentManager, "MessageDlgFragment");
                break;

            case REQUEST_OFFLINE_REMOVE:
                if (resultCode == Activity.RESULT_OK) {
                    OfflineFileRecord fileRecord =
                        (OfflineFileRecord) data.getSerializableExtra("RequestInfo");

                    offlineProvider.deleteRecord(fileRecord);
                }
                break;
            case REQUEST_DOWNLOAD_LARGE:
                if (resultCode == Activity.RESULT_OK) {
                    saveOffline();
                }
                break;
            // The dialog returns the full file path, and the node's file name is cut off to leave
            // the folder. For example, a path of /storage/X/report.pdf for node report.pdf becomes
            // /storage/X, which is passed to addToOfflineTask.
            case REQUEST_DOWNLOAD_OVERWRITE:
                if (resultCode == Activity.RESULT_OK) {

                    String localPath = data.getStringExtra("RequestDownloadPath");
                    localPath =
                        localPath.replace(
                            "/" + FileUtils.getFileName(node.getUri(), true),
                            "");

                    addToOfflineTask(localPath);
                }
                break;
            case REQUEST_STOP_SHARE:
                if (resultCode == Activity.RESULT_OK) {
                    // Show waiting dialog.
                    showWaitingDialog();

                    // Cancel core working task.
                    syncProvider.cancelTask(pendingTaskId);

                    // Stop link share.
                    pendingTaskId = syncProvider.unShareLink(node, handler, offlineCallback);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an orientation change rebuilds the views; other configuration changes leave the
        // layout as it is.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;

            reinflateLayout();

            refreshThumbnail();
        }

        super.onConfigurationChanged(newConfig);
    }

    // Common click event handler.
    @Override
    public void onClick(View v) {
        callback.onSelectionChanged();
    }

    // #####################
    // # LoadStateListener #
    // #####################
    @Override
    public void onLoadStateChanged(ViewerLoaderState newState) {
        // A repeated state is ignored, so the views are only reset when the state changes.
        if (newState.equals(state)) {
            return;
        }

        state = newState;

        // LOADING and SUCC are normal states; every other state is logged together with the node
        // name.
        if (!state.equals(ViewerLoaderState.LOADING) && !state.equals(ViewerLoaderState.SUCC)) {
            String message = String.format("setState mNode(%s), state(%s)", node.getFullName(), state.name());

            SafeSyncLog.logError("OnlineViewerFragment", message);
        }

        // Everything is hidden first so that the switch below makes only one of the three views
        // visible.
        progressBar.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        warningView.setVisibility(View.GONE);

        switch (state) {
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);

                break;
            case SUCC:
                thumbnailView.setVisibility(View.VISIBLE);

                break;
            case FILE_NOT_FOUND:
                warningView.setVisibility(View.VISIBLE);
                setWarningText(getString(R.string.viewer_file_not_found_title),
                    getString(R.string.viewer_file_not_found_message));

                break;
            case NO_NETWORK:
                warningView.setVisibility(View.VISIBLE);
                setWarningText(getString(R.string.not_available_network_title),
                    getString(R.string.not_available_network_msg));

                break;
            case SBOX_DISABLE:
                warningView.setVisibility(View.VISIBLE);
                setWarningText(getString(R.string.sbox_decrypt_fail_viewer_title),
                    getString(R.string.sbox_disable_msg));

                break;
            // Any state without its own case, including INIT, gets the decode-failure warning.
            default:
                warningView.setVisibility(View.VISIBLE);
                setWarningText(getString(R.string.viewer_file_decode_fail_title),
                    getString(R.string.viewer_file_decode_fail_message));

                break;
        }
    }

    private boolean isNetworkAvailable() {
        return connectionManager.isNetworkAvailable(true);
    }

    final void showWaitingDialog() {
        WaitingDialogFragment dialog =
            WaitingDialogFragment.newInstance(this, REQUEST_WAITING);

        FragmentUtils.showFragment(fragmentManager, dialog, "WaitingDialogFragment");
    }

    final void dismissWaitingDialog() {
        FragmentUtils.removeFragment(fragmentManager, "WaitingDialogFragment");
    }

    /**
     * Needs callback to be set already, which onAttach ensures before onCreate calls this.
     */
    private void initDependencies() {
        fragmentManager = getFragmentManager();

        connectionManager = NetworkHelper.getInstance();
        policyStore = AppPreferences.getInstance();

        thumbnailLoader = callback.getOnlineViewer();
        handler = new Handler();
        syncProvider = CoreFacade.getInstance().getSyncProvider();
        offlineProvider = CoreFacade.getInstance().getOfflineProvider();
        transferManager = TransferManager.getInstance();
    }

    private void bindViews(View layout) {
        // Any tap on the fragment's root view is forwarded to the host via onClick.
        layout.setOnClickListener(this);

        progressBar = (ProgressBar) layout.findViewById(R.id.viewer_progress);
        thumbnailView = (ImageView) layout.findViewById(R.id.viewer_thumbnail);
        warningView = layout.findViewById(R.id.viewer_warning);
    }

    private void reinflateLayout() {
        // Re-inflate and re-bind layout views.
        ViewGroup viewerView = (ViewGroup) getView();

        if (viewerView != null) {
            viewerView.removeAllViewsInLayout();

            View layout =
                LayoutInflater.from(getActivity()).inflate(R.layout.viewer_fragment, viewerView);

            bindViews(layout);
        }
    }

    /**
     * Passing this fragment as the listener routes the loader's state changes to
     * onLoadStateChanged.
     */
    private void refreshThumbnail() {
        thumbnailLoader.showImage(node, thumbnailView);
        thumbnailLoader.loadImage(node, thumbnailView, this);
    }

    private void setWarningText(String title, String message) {
        TextView titleView =
            (TextView) warningView.findViewById(R.id.viewer_warning_title);
        TextView messageView =
            (TextView) warningView.findViewById(R.id.viewer_warning_message);

        titleView.setText(title);
        messageView.setText(message);
    }

    /**
     * Builds a plain-text send intent with the product name inserted into the subject and body.
     * The link is appended only when it is non-empty, so the body is the share text alone when it
     * is null or empty.
     */
    void shareNode(String linkUrl) {

        String subText = getString(R.string.share_mail_content);
        String subject = getString(R.string.mail_subject);

        subText = AppConfig.withFullProductName(subText);

        if (linkUrl != null && linkUrl.length() > 0) {
            subText = subText + linkUrl;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, subText);
        intent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.withFullProductName(subject));
        intent.setType("text/plain");

        getActivity().startActivity(intent);
    }

    /**
     * If a plain file sits where the folder should be, it is deleted and the folder is created in
     * its place. The results of mkdirs and delete are not checked.
     */
    private void ensureDirectory(String path) {
        File directory = new File(path);

        if (!directory.exists()) {
            directory.mkdirs();
        } else {
            if (directory.isFile()) {
                directory.delete();
                directory.mkdirs();
            }
        }
    }

    /**
     * The do-while(false) lets each break end the method early. If no offline record exists for
     * the target path, the download is queued at once; otherwise the overwrite dialog opens, and
     * its OK result reaches addToOfflineTask through REQUEST_DOWNLOAD_OVERWRITE.
     */
    private void saveOffline() {
        String rootPath = null;
        String localPath = null;

        do {
            if (!StorageUtils.isExternalStorageMounted()) {
                AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
                break;
            }

            rootPath = HumyoConstant.storageDirectory;
            ensureDirectory(rootPath);

            String fileName = FileUtils.getFileName(node.getUri(), true);
            localPath = rootPath + File.separator + fileName;

            if (!offlineProvider.existsByLocalPath(localPath)) {
                addToOfflineTask(rootPath);
                break;
            }

            DownloadOverwriteDialogFragment  dlg = DownloadOverwriteDialogFragment
                .newInstance(this, REQUEST_DOWNLOAD_OVERWRITE, node, localPath);

            FragmentUtils.showFragment(fragmentManager, dlg, "DownloadOverwriteDlgFragment");

        } while (false);
    }

    /**
     * Queues one offline transfer of the node into localPath, which is a folder.
     */
    private void addToOfflineTask(String localPath) {
        String rootPath = HumyoConstant.storageDirectory;

        TransferFile transFile = TransferFile.getInstance(node, localPath, FileUtils.getFileName(rootPath, false));
        ArrayList<TransferFile> fileList = new ArrayList<TransferFile>();

        ArrayList<String> duplicateFileList = new ArrayList<String>();

        // Destinations are compared in lower case using the default locale, so an earlier queued
        // offline transfer to the same path, differing only in case, is removed before the new one
        // is added.
        String filePath = transFile.getFullDestination().toLowerCase(Locale.getDefault());

        if (transferManager.containsTransfer(TransferType.Offline, filePath)) {
            duplicateFileList.add(transFile.getFullDestination().toLowerCase(Locale.getDefault()));
        }

        fileList.add(transFile);

        for (String destination : duplicateFileList) {
            transferManager.removeTransfer(TransferType.Offline, destination);
        }

        // Add to offline task.
        transferManager.addTransfers(TransferType.Offline, fileList);

        // Show add done messgage.
        AppUtils.showToastById(getActivity(), R.string.add_to_task, Toast.LENGTH_SHORT);
    }

    /**
     * Every action requires a network connection, including removing a local offline record;
     * without one, only a toast is shown.
     */
    void handleMenuAction(int menuId) {

        if (!isNetworkAvailable()) {
            AppUtils.showToastById(getActivity(), R.string.can_not_do_action, Toast.LENGTH_LONG);
            return;
        }

        switch (menuId) {
            case R.id.online_get_share:
                showWaitingDialog();
                // Starts the chain that refreshes settings and policy before sharing; the waiting
                // dialog stays up until ShareNodeCallback dismisses it.
                fetchMobileSettings(new ShareNodeCallback(this));
                break;
            case R.id.share_stop_link:
                // A node not marked as shared gets a toast instead of the stop-share dialog.
                if (!node.isShared()) {
                	AppUtils.showToastById(getActivity(), R.string.unshare_fail_again, Toast.LENGTH_LONG);
	                break;
                }
                StopShareDlgFragment stopdlg = StopShareDlgFragment.newInstance(this, REQUEST_STOP_SHARE ,node);
                FragmentUtils.showFragment(fragmentManager, stopdlg, "StopShareDlgFragment");
                break;
            case R.id.online_save_offline:
	            do {
	            	if (!StorageUtils.isExternalStorageMounted()) {
	                    AppUtils.showToastById(getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
	                    break;
	                }
	            	
		            // The size limit is 10 * 1024 * 1024 = 10485760 bytes. On Wi-Fi any size saves
		            // at once; on another network a 12 MB file opens the large-download dialog,
		            // whose OK result calls saveOffline.
		            if (connectionManager.isWifi() || node.getSize() < 10 * 1024 * 1024){
		            	saveOffline();
		            	break;
		            }
		            else{
		            	DownloadLargeDialogFragment dlg = DownloadLargeDialogFragment.showDialog(this, REQUEST_DOWNLOAD_LARGE, node);
		            	FragmentUtils.showFragment(fragmentManager, dlg, "DownloadLargeDlgFragment");
		            	break;
		            }
	            }while(false);
	            break;
            case R.id.online_remove_offline:
                // The record found by remote path comes back unchanged in the dialog result and is
                // deleted in onActivityResult.
                OfflineFileRecord fileRecord = offlineProvider.getByRemotePath(node.getUri());

                DeleteOfflineDialogFragment dialog =
                    DeleteOfflineDialogFragment.showDialog(this, REQUEST_OFFLINE_REMOVE, fileRecord);
                FragmentUtils.showFragment(fragmentManager, dialog, "DeleteOfflineDlgFragment");
                break;
            case R.id.online_rename:
                RenameNodeDialogFragment dlg = RenameNodeDialogFragment.newInstance(this, REQUEST_RENAME, node);
                FragmentUtils.showFragment(fragmentManager, dlg, "RenameNodeDlgFragment");
                break;
            case R.id.online_delete:
                DeleteNodeDialogFragment delDlg =
                    DeleteNodeDialogFragment.showDialog(this, REQUEST_DELETE, node);
                FragmentUtils.showFragment(fragmentManager, delDlg, "DeleteNodeDlgFragment");
                break;
            default:
                break;
        }
    }

    void retryLoad() {
        // Reloads only when isAdded() holds and the last load failed with NO_NETWORK. Other failure
        // states are not retried.
        if (this.isAdded() && state.equals(ViewerLoaderState.NO_NETWORK)) {
            refreshThumbnail();
        }
    }

    /**
     * The settings reply goes to MobileSettingsCallback, which then requests the share policy; the
     * policy reply calls the given action. Cancelling first stops the reply of an earlier task
     * from being handled.
     */
    private void fetchMobileSettings(Action callback) {
        syncProvider.cancelTask(pendingTaskId);

        MobileSettingsCallback myCallback =
            new MobileSettingsCallback(this, callback);

        pendingTaskId = syncProvider.getMobileSettings(handler, myCallback, true);
    }

    void handleCoreMessage(int message) {
        // 10062 and 10072 are neither logged nor reported.
        if (message != 10072 && message != 10062) {
            SafeSyncLog.logInfo("OnlineViewerFragment", "handleCoreMessage message: " + message);
        }

        String expiration;
        MessageDialogFragment msgDlg;

        // Android resource ids are positive, so -1 means no toast text was chosen.
        int messageResource = -1;

        switch (message) {

            // A rejected login or a locked account shows its toast and also restarts the app at
            // the splash screen.
            case 10002:
                messageResource = R.string.invalid_account_or_password;
                AppUtils.restartToSplash();
                break;

            case 10003:
                messageResource = R.string.err_login_account_locked;
                AppUtils.restartToSplash();
                break;

            case 10004:
                messageResource = R.string.server_unavailable;
                break;

            case 10052:
                messageResource = R.string.err_list_dir;
                break;
            case 10053:
                messageResource = R.string.err_list_dir_offline;
                break;

            case 10074:

                messageResource = R.string.file_download_error;
                break;
            case 10075:
                messageResource = R.string.file_download_error_offline;
                break;

            case 10082:

                messageResource = R.string.folder_create_error;
                break;

            case 10084:
                messageResource = R.string.file_delete_error;
                break;

            case 10086:
                messageResource = R.string.folder_rename_error;
                break;

            case 10092:

                messageResource = R.string.share_fail;
                break;
            case 10102:
                messageResource = R.string.share_file_not_found;
                break;
            case 10103:
                messageResource = R.string.share_folder_not_found;
                break;
            case 10104:
                messageResource = R.string.share_fail;
                break;
            case 10105:
                messageResource = R.string.share_fail_not_activated;
                break;

            case 10112:
                messageResource = R.string.unshare_file_not_found;
                break;
            case 10113:
                messageResource = R.string.unshare_folder_not_found;
                break;
            case 10114:
                messageResource = R.string.unshare_fail;
                break;
            case 10115:
                messageResource = R.string.unshare_fail_again;
                break;

            // This case and those that build their own toast text below leave messageResource at
            // -1, so they skip the toast-by-id step at the end.
            case 10116:
                msgDlg =
                    MessageDialogFragment.newInstance(this, REQUEST_MESSAGE_DLG,
                        getString(R.string.share_link_lockdown_title),
                        getString(R.string.share_link_lockdown_msg));

                FragmentUtils.showFragment(fragmentManager, msgDlg, "MessageDlgFragment");
                break;

            case 10117:
                messageResource = R.string.no_permission_to_do;
                break;
            case 10118:
                messageResource = R.string.share_link_force_password;
                break;

            case 10119:
            case 10120:
                expiration = AppUtils.getShareLinkExpiration();
                AppUtils.showToastByText(getActivity(), expiration, Toast.LENGTH_SHORT);
                break;

            case 10122:
                messageResource = R.string.file_open_media;
                break;
            case 10123:
                messageResource = R.string.err_media_not_ready;
                break;
            case 10124:
                messageResource = R.string.err_media_not_support;
                break;
            case 10172:
                messageResource = R.string.err_file_not_found;
                break;
            case 10173:
                messageResource = R.string.err_file_not_found;
                break;
            case 11081:
                messageResource = R.string.net_error;
                break;
            case 11082:
            case 11084:
                expiration =
                    getString(R.string.err_over_max_cache, AppConfig.cacheSize);
                AppUtils.showToastByText(getActivity(), expiration, Toast.LENGTH_SHORT);
                break;
            case 11083:
                messageResource = R.string.err_no_enough_space;
                break;
            case 11085:
            case 11107:
                messageResource = R.string.no_permission_to_do;
                break;
            case 11089:
                messageResource = R.string.cookie_expired;
                break;
            case 11093:
            case 11105:
                messageResource = R.string.net_error;
                break;
            case 11094:
                messageResource = R.string.net_error;
                break;
            case 11096:
                messageResource = R.string.err_file_upload_not_finished;
                break;

            case 11097:
                messageResource = R.string.err_name_conflict;
                break;
            case 11098:
                messageResource = R.string.delete_node_not_found;
                break;
            case 11099:
                messageResource = R.string.rename_node_not_found;
                break;

            case 11100:
                messageResource = R.string.err_folder_exist;
                break;
            case 11101:
                messageResource = R.string.parent_folder_not_exist;
                break;
            case 11102:
                messageResource = R.string.err_folder_not_exist;
                break;
            case 11103:
                messageResource = R.string.err_file_not_exist;
                break;

            // The same code gives a different message depending on whether the network is
            // currently available.
            case 11104:
                if (!isNetworkAvailable()) {
                    messageResource = R.string.not_available_network_msg;
                }else{
                	messageResource = R.string.err_server_not_accessible;
                }
                break;

            case 11106:
                messageResource = R.string.net_error;
                break;

            case 11108:
                messageResource = R.string.err_file_not_found;
                break;

            default:
                break;
        }

        // A chosen resource is shown as a long toast. Otherwise the code is logged as unhandled,
        // except 10072 and 10062.
        if (messageResource > 0) {
            AppUtils.showToastById(getActivity(), messageResource, Toast.LENGTH_LONG);
        } else if (message != 10072 && message != 10062) {
            String errmsg =
                String.format("handleCoreMessage no handle!!! (message: %d)", message);
            SafeSyncLog.logError("OnlineViewerFragment", errmsg);
        }
    }

    // ###################
    // # common callback#
    // ###################
    final MessageDispatcher shareStatusCallback = new ShareSettingCallback(this);

    private final PhotoDispatcher passwordCallback = new SharePolicyCallback(this);

    private final IdleDispatcher offlineCallback = new UnshareCallback(this);

    private final AbortDispatcher renameCallback = new ErrorCallback(this);

    private final HeartbeatDispatcher deleteCallback = new DismissCallback(this);
}
