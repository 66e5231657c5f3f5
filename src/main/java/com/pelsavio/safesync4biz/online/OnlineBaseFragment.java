/*
 * Abstract base for fragments that browse an online folder tree page by page and that open,
 * download, share, rename, delete and upload its nodes. Listings start in requestListDir, which
 * chooses between the page cache and the server, then go through listDir, which stores the task id
 * in currentTaskId and routes the result to dirListCallback on mainHandler. openNodeListing turns
 * a returned page into rows on a LoadItemsTask and pushes the previous folder onto navigationStack
 * so navigateBack can restore it. Dialogs and picker activities report back through
 * onActivityResult by request code, and most of those branches cancel the tracked task before
 * starting the next core call. Uploads come either from pickers, via SyncItemRegistry and a
 * TransferListLoader into TransferManager, or from URIs queued on pendingUploadUris that
 * updateView takes one at a time. Core error codes end in showCoreError, which turns them into
 * toasts, dialogs, forced reloads or a restart.
 */
package com.pelsavio.safesync4biz.online;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.PopupMenu;

import com.pelsavio.safesync.core.filetype.FileExtensions;
import com.pelsavio.safesync.core.dispatch.AbortDispatcher;
import com.pelsavio.safesync.core.dispatch.DispatchDispatcher;
import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;
import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync.core.dispatch.NoteDispatcher;
import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;
import com.pelsavio.safesync.core.dispatch.PingDispatcher;
import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.dispatch.WarningDispatcher;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.HumyoPage;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseListFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.DownloadLargeDialogFragment;
import com.pelsavio.safesync4biz.dialog.DownloadOverwriteDialogFragment;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.dialog.OpenLargeDialogFragment;
import com.pelsavio.safesync4biz.dialog.PreviewFailDialogFragment;
import com.pelsavio.safesync4biz.dialog.ShareSettingDlgFragment;
import com.pelsavio.safesync4biz.dialog.UploadBlockDialogFragment;
import com.pelsavio.safesync4biz.dialog.VirusDialogFragment;
import com.pelsavio.safesync4biz.dialog.WaitingDialogFragment;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.info.SyncItemRegistry;
import com.pelsavio.safesync4biz.local.LocalActivity;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.onlineviewer.OnlineViewerActivity;
import com.pelsavio.safesync4biz.onlineviewer.ViewerNodeRegistry;
import com.pelsavio.safesync4biz.photo.PhotoActivity;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;

/**
 * Lint's DefaultLocale check is suppressed because the class calls String.format without a Locale,
 * mostly to build log lines.
 */
@SuppressLint("DefaultLocale")
abstract class OnlineBaseFragment extends BaseListFragment {
	/**
	 * Created in onCreate and passed to every syncProvider call and to sessionHelper, so core
	 * results are delivered on the thread that created the fragment.
	 */
	protected Handler mainHandler = null;
	protected SyncProvider syncProvider = null;
	protected SboxClient mediaState = null;
	protected OfflineProvider offlineProvider = null;
	protected TransferManager transferManager = null;
	protected NetworkHelper networkState = null;
	/**
	 * Id of the one core task this fragment tracks. Each new request cancels the old id first and
	 * then overwrites it. It is set to null after an explicit cancel.
	 */
	protected String currentTaskId = null;
	/**
	 * Set by requestListDir to whether the requested page is already cached. When true, the
	 * listing is served without forcing a server check.
	 */
	protected boolean refreshedFromCache = false;
	protected boolean needsReload = false;
	/**
	 * Handed to FileUtils.startFileTask and then cleared, both when the viewer started by
	 * openFileWith returns (request 1000) and when no viewer can be found.
	 */
	protected String pendingFilePath = null;
	/**
	 * Output folder for ImageResizeTask. prepareTempDir nulls it when external storage is
	 * unmounted and otherwise fills it from the activity's external cache directory.
	 */
	protected File tempDir = null;
	/**
	 * MediaStore row that takePhoto creates as the capture output. The request 1002 result reads
	 * it and always clears it.
	 */
	protected Uri cameraUri = null;
	/**
	 * Upload loader for picker selections. startUploadScan builds it, enqueueUploads consumes it
	 * and sets it to null, and cancelUploadScan stops it.
	 */
	protected TransferListLoader uploadTask = null;
	/**
	 * Holds a DirectoryState for each folder left through openNodeListing. navigateBack pops them
	 * in reverse order.
	 */
	protected final Stack navigationStack = new Stack<>();
	/**
	 * Holds Uri entries queued by onListReady. updateView pops them, so the last URI added is
	 * handled first.
	 */
	protected final Stack pendingUploadUris = new Stack<>();
	/**
	 * Folder page currently shown. Its URI drives paging, reloads, forced refreshes after errors,
	 * and the upload destination.
	 */
	protected HumyoPage currentNode = null;
	protected String currentFolderName = null;
	/**
	 * Zero-based page index; a row position of 250 gives page 2 in onScrollUp. listDir converts it
	 * to the core's one-based numbering.
	 */
	protected int currentPage = 0;
	/**
	 * Rows already loaded for the current folder. openNodeListing captures it into a
	 * DirectoryState and then clears it when a different folder opens.
	 */
	protected final NodeCache pageCache = new NodeCache();
	protected LoadItemsTask listTask = null;
	/**
	 * Node most recently opened, deleted or unshared. showCoreError reads it for codes 10084 and
	 * 10172.
	 */
	protected HumyoNode selectedNode = null;
	/**
	 * Set when the waiting dialog is cancelled (request 1) and reset at the start of each
	 * uploadFile.
	 */
	boolean uploadCancelled = false;
	boolean returnFromPicker = false;
	/**
	 * Built in onCreate with this fragment. setUiCallback starts a callback through it on
	 * mainHandler, and stopSession cancels any pending one.
	 */
	protected SyncJob sessionHelper = null;

	@Override
	public void onStop() {
		// When the fragment stops, this releases the core task, the pending session callback,
		// cached thumbnails, the viewer's node list and any running list build, then clears the
		// loading indicator.
		super.onStop();
		this.syncProvider.cancelTask(this.currentTaskId);
		stopSession();
		ThumbnailLoader.getInstance().clearCache();
		ViewerNodeRegistry.clearNodes();
		scheduleScrollCheck();
		setLoading(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes pair with the dialogs and activities this class starts; resultCode -1 is
		// Activity.RESULT_OK and 0 is RESULT_CANCELED.
		switch (requestCode) {
		// Request 1 is the code showWaitingDialog gives WaitingDialogFragment. Cancelling that
		// dialog aborts the running core task, drops any pending reload, and stops both the list
		// build and any image resize.
		case 1:
			if (resultCode == 0) {
				this.uploadCancelled = true;
				this.returnFromPicker = true;
				this.needsReload = false;

				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = null;
				notifyDataChanged();
				scheduleScrollCheck();
				cancelImageTask();
			}
			break;
		// Acts on any result code: it goes up one folder, and if the stack is empty an
		// OnlineListFragment also finishes its activity.
		case 5:
			if (!(navigateBack())
					&& ((this instanceof OnlineListFragment))) {
				getActivity().finish();
			}
			break;
		// Returned by the ShareSettingDlgFragment from showShareSettings. The node, password,
		// expiry and password-change flag are passed straight to shareLink, whose result goes to
		// loginCallback.
		case 6:
			if (resultCode == -1) {
				showWaitingDialog();
				HumyoNode requestNode = (HumyoNode) data
						.getSerializableExtra("RequestNode");
				boolean changePassword = data.getBooleanExtra(
						"RequestPasswordChange", false);
				String password = data.getStringExtra("RequestPassword");
				String expireTime = data.getStringExtra("RequestExpireTime");

				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = this.syncProvider.shareLink(requestNode,
						password, expireTime, changePassword, this.mainHandler,
						this.loginCallback);
			}
			break;
		// Request 8 belongs to every MessageDialogFragment shown here. Its dialog is removed by
		// tag whatever the result.
		case 8:
			FragmentUtils.removeFragment(this.fragmentManager,
					"MessageDlgFragment");
			break;
		// The OpenLargeDialogFragment was confirmed. openNode is called again with needCheck
		// false, so the large-file prompt is not shown a second time.
		case 7:
			if (resultCode == -1) {
				openNode((HumyoNode) data.getSerializableExtra("RequestNode"),
						false);
			}
			break;
		// Creates the folder under currentNode using the name returned by the dialog.
		case 2:
			if (resultCode == -1) {
				showWaitingDialog();
				String name = data.getStringExtra("NewName");
				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = this.syncProvider.createFolder(this.currentNode, name,
						this.mainHandler, this.shareCallback);
			}
			break;
		case 3:
			if (resultCode == -1) {
				showWaitingDialog();
				HumyoNode requestNode1 = (HumyoNode) data
						.getSerializableExtra("RequestNode");
				String name1 = data.getStringExtra("NewName");
				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = this.syncProvider.renameNode(requestNode1, name1,
						this.mainHandler, this.saveCallback);
			}
			break;
		// selectedNode is kept so that error 10084 can choose between the folder and the file
		// delete message.
		case 4:
			if (resultCode == -1) {
				showWaitingDialog();
				this.selectedNode = ((HumyoNode) data
						.getSerializableExtra("RequestNode"));
				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = this.syncProvider.deleteNode(
						this.selectedNode, this.mainHandler,
						this.deleteCallback);
			}
			break;
		case 12:
			FragmentUtils.removeFragment(this.fragmentManager,
					"VirusDlgFragment");
			break;
		// Removes the offline record the dialog returned and redraws the list. No core task is
		// involved.
		case 13:
			if (resultCode == -1) {
				OfflineFileRecord info = (OfflineFileRecord) data
						.getSerializableExtra("RequestInfo");
				this.offlineProvider.deleteRecord(info);
				notifyDataChanged();
			}
			break;
		// Request 14 comes from the DownloadLargeDialogFragment that case 19 shows for large files
		// off Wi-Fi.
		case 14:
			if (resultCode == -1) {
				downloadNode((HumyoNode) data
						.getSerializableExtra("RequestNode"));
			}
			break;
		// downloadNode sends the full target path (folder, separator, file name). Removing the
		// separator plus name recovers the folder: with file name report.pdf,
		// /storage/dir/report.pdf becomes /storage/dir.
		case 15:
			if (resultCode == -1) {
				HumyoNode node = (HumyoNode) data
						.getSerializableExtra("RequestNode");
				String downloadPath = data
						.getStringExtra("RequestDownloadPath");
				String fileName = FileUtils
						.getFileName(node.getUri(), true);
				downloadPath = downloadPath.replace(File.separator
						+ fileName, "");
				addToDownloadTask(node, downloadPath);
			}
			break;
		// Request 1001 is used by every upload picker in handleMenuAction. A confirmed pick with
		// at least one registered item starts the scan. Any other outcome clears the registry so
		// that no items carry over.
		case 1001:
			if ((resultCode == -1) && (SyncItemRegistry.getCount() > 0)) {
				startUploadScan();
			} else {
				SyncItemRegistry.clear();
			}
			break;
		// The photo was written to the cameraUri row. It becomes a single upload item encrypted
		// like the current folder. If that fails, the registry is cleared; cameraUri is cleared in
		// every case.
		case 1002:
			if (resultCode == -1) {
				if (this.cameraUri != null) {
					TransferFile item = buildTransferItem(
							this.cameraUri, this.currentNode.isEncrypted());
					if (item != null) {
						SyncItemRegistry.addItem(item);
						startUploadScan();
					} else {
						SyncItemRegistry.clear();
					}
				} else {
					SyncItemRegistry.clear();
				}
			} else {
				SyncItemRegistry.clear();
			}
			this.cameraUri = null;
			break;
		// The video capture app returns its Uri in the intent data. If the intent or the Uri is
		// missing, the registry is cleared and the method returns early.
		case 1003:
			if (resultCode == -1) {
				if ((data == null) || (data.getData() == null)) {
					SyncItemRegistry.clear();
					return;
				}
				TransferFile item = buildTransferItem(
						data.getData(), this.currentNode.isEncrypted());
				if (item != null) {
					SyncItemRegistry.addItem(item);
					startUploadScan();
				} else {
					SyncItemRegistry.clear();
				}
			} else {
				SyncItemRegistry.clear();
			}
			break;
		case 9:
			if (resultCode == 0) {
				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = null;
			}
			break;
		// On confirmation, the prepared items are queued. Otherwise the loader is cancelled and
		// the items are dropped.
		case 17:
			if (resultCode == -1)
				enqueueUploads();
			else {
				cancelUploadScan();
			}
			break;
		// Request 19 is the PreviewFailDialogFragment from error 10172. Confirming it offers a
		// download of the node instead of a preview.
		case 19:
			if (resultCode == -1) {
				HumyoNode node = (HumyoNode) data
						.getSerializableExtra("RequestNode");
				// files of 10 MB or more need confirmation when not on Wi-Fi
				if ((!this.networkState.isWifi())
						&& (node.getSize() >= 10485760L)) {
					FragmentUtils
							.showFragment(
									this.fragmentManager,
									DownloadLargeDialogFragment
											.showDialog(
													this,
													14, node),
									"DownloadLargeDlgFragment");
				} else {
					downloadNode(node);
				}
			}
			break;
		case 24:
			AppUtils.restartToSplash();
			break;
		// Unshares the returned node; the outcome goes to scanCallback.
		case 23:
			if (resultCode == -1) {
				showWaitingDialog();
				this.selectedNode = ((HumyoNode) data
						.getSerializableExtra("RequestNode"));
				this.syncProvider.cancelTask(this.currentTaskId);
				this.currentTaskId = this.syncProvider.unShareLink(
						this.selectedNode, this.mainHandler,
						this.scanCallback);
			}
			break;
		// Request 1000 is the viewer started by openFileWith. When it returns, the pending file
		// path is handed to FileUtils.startFileTask and cleared. Any other code goes to the
		// superclass.
		default:
			if (requestCode == 1000) {
				FileUtils.startFileTask(this.pendingFilePath);
				this.pendingFilePath = null;
			}else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Codes 1 and 2 match the CAMERA permission requests in handleMenuAction for photo and
		// video. A value of 0 is PERMISSION_GRANTED; a denial does nothing.
		switch (requestCode) {
		case 1:
			if (grantResults[0] == 0)
				takePhoto();
			break;
		case 2:
			if (grantResults[0] == 0)
				takeVideo();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every provider and helper used later is resolved once here. Handler() binds to the
		// looper of the thread running onCreate.
		super.onCreate(savedInstanceState);

		this.mainHandler = new Handler();
		this.syncProvider = CoreFacade.getInstance().getSyncProvider();
		this.mediaState = CoreFacade.getInstance().getAccountProvider();
		this.offlineProvider = CoreFacade.getInstance()
				.getOfflineProvider();
		this.transferManager = TransferManager.getInstance();
		this.networkState = NetworkHelper.getInstance();
		this.sessionHelper = new SyncJob(this);
	}

	@Override
	protected void onScrollPositionChanged(int position) {
		// Rows come in pages of 100. On the first row of a page, the page above is requested. For
		// example, position 300 gives nextPage 3 and requests page 2; position 0 requests nothing.
		// Search results are excluded.
		if (!(this instanceof SearchFragment)
				&& position % 100 == 0) {
			int nextPage = position
					/ 100;
			if (nextPage - 1 >= 0) {
				SafeSyncLog
						.logInfo("OnlineFragment", String.format(
								"onUpScrollingImpl prevPage(%d)",
								Integer.valueOf(nextPage - 1)));
				requestListDir(this.currentNode.getUri(),
						nextPage - 1, false);
			}
		}
	}

	@Override
	protected void onScrollUp(int position) {
		// Records the page of the current position. On the last row of a page the next page is
		// loaded: position 199 gives currentPage 1 and nextPage 2, whose cache index is 3. The
		// load happens when online or when that page is already cached.
		if (!(this instanceof SearchFragment)) {
			this.currentPage = (position / 100);
			if (position % 100 == 99) {
				int nextPage = position
						/ 100 + 1;
				SafeSyncLog
						.logInfo("OnlineFragment", String.format(
								"onDownScrollingImpl nextPage(%d)",
								Integer.valueOf(nextPage)));
				boolean hasNext = this.syncProvider.isPageCached(
						this.currentNode.getUri(), nextPage + 1);
				if ((createFooterView()) || (hasNext)) {
					loadPageIfNeeded(this.currentNode.getUri(),
							nextPage);
					requestListDir(this.currentNode.getUri(),
							nextPage, false);
				}
			}
		}
	}

	@Override
	protected void onScrollDown(int position) {
	}

	@Override
	protected void onScrollIdle(int position) {
	}

	@Override
	protected boolean shouldShowDivider() {
		return true;
	}

	@Override
	protected GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
		return new OnlineSpanSizeLookup(this);
	}

	/**
	 * Returns whether the network is available. Every online-versus-cache decision in this class
	 * goes through this call.
	 */
	protected boolean createFooterView() {
		return this.networkState.isNetworkAvailable(true);
	}

	protected void scheduleScrollCheck() {
		// Stops an unfinished LoadItemsTask with cancel(true), so an older row build does not
		// reach onPostExecute once a new listing or folder begins.
		if ((this.listTask != null)
				&& (!this.listTask.getStatus().equals(
						AsyncTask.Status.FINISHED)))
			this.listTask.cancel(true);
		this.listTask = null;
	}

	/**
	 * Rebuilds the previous folder from the cache saved in its DirectoryState; DirListListener
	 * receives that state. Returns false on an empty stack, and callers then finish the activity
	 * for OnlineListFragment.
	 */
	protected boolean navigateBack() {
		boolean isBack = false;
		if (!this.navigationStack.isEmpty()) {
			DirectoryState stackItem = (DirectoryState) this.navigationStack.pop();
			this.listTask = new LoadItemsTask(this, stackItem
					.getCache(), getSortType(),
					new DirListListener(this, stackItem));
			this.listTask.execute(new Void[0]);
			isBack = true;
		}
		return isBack;
	}

	/**
	 * page is zero-based. Offline always reads from the cache. Online with checkWithServer true
	 * goes to the server. Online with false goes to the server only when page+1 is not cached;
	 * otherwise it uses the cache.
	 */
	protected void requestListDir(String nodeUri, int page,
			boolean checkWithServer) {
		SafeSyncLog.logDebug(
				"OnlineFragment",
				String.format("requestListDir isOnline(%s), page(%d)",
						new Object[] { String.valueOf(createFooterView()),
								Integer.valueOf(page) }));
		if (createFooterView()) {
			if (checkWithServer) {
				SafeSyncLog.logInfo("OnlineFragment",
						String.format(
								"requestListDir online force from server nodeUri(%s)",
								new Object[] { nodeUri }));
			} else {
				this.refreshedFromCache = this.syncProvider
						.isPageCached(nodeUri, page + 1);
				SafeSyncLog
						.logDebug(
								"OnlineFragment",
								String.format(
										"requestListDir mIsRefreshBg(%s)",
										new Object[] { String
												.valueOf(this.refreshedFromCache) }));
				if (this.refreshedFromCache== false) {
					SafeSyncLog
							.logInfo(
									"OnlineFragment",
									String.format(
											"requestListDir online from server nodeUrl(%s)",
											new Object[] { nodeUri }));
					checkWithServer = true;
				} else {
					checkWithServer = false;
					SafeSyncLog
							.logInfo(
									"OnlineFragment",
									String.format(
											"requestListDir online from cache nodeUrl(%s)",
											new Object[] { nodeUri }));
				}
			}
		} else {
			SafeSyncLog.logInfo("OnlineFragment", String.format(
					"requestListDir offline from cache nodeUrl(%s)",
					new Object[] { nodeUri }));
			checkWithServer = false;
		}
		listDir(nodeUri, page, checkWithServer);
	}

	// Lets the list callbacks reach the private listDir
	static void reloadFolderList(OnlineBaseFragment fragment, String nodeUri, int page,
			boolean checkWithServer) {
		// Goes straight to listDir with the caller's flag, skipping the cache check that
		// requestListDir makes.
		fragment.listDir(nodeUri, page, checkWithServer);
	}

	/**
	 * Cancels both the row build and the previous core task so that only one listing is
	 * outstanding. Page 0 is sent as 1. Name sorts ascending, Time descending, and any other type
	 * keeps the ascending default; thumbnails are requested at Size_300.
	 */
	private void listDir(String nodeUri, int page,
			boolean checkWithServer) {
		scheduleScrollCheck();
		this.syncProvider.cancelTask(this.currentTaskId);
		int requestPage = page + 1;
		SyncProvider.SortType sortType = getSortType();
		SyncProvider.SortDirection sortDirection = SyncProvider.SortDirection.Ascending;
		if (sortType.equals(SyncProvider.SortType.Name)) {
			sortDirection = SyncProvider.SortDirection.Ascending;
		} else if (sortType.equals(SyncProvider.SortType.Time)) {
			sortDirection = SyncProvider.SortDirection.Descending;
		}
		this.currentTaskId = this.syncProvider.listDir(nodeUri, requestPage, sortType,
				sortDirection, SyncProvider.ThumbSize.Size_300,
				checkWithServer, this.mainHandler, this.dirListCallback);
		SafeSyncLog
				.logDebug(
						"OnlineFragment",
						String.format(
								"(%s) listDir requestUri(%s), page(%s), isCheckWithServer(%s)",
								new Object[] { this.currentTaskId, nodeUri,
										Integer.valueOf(requestPage),
										String.valueOf(checkWithServer) }));
	}

	protected void openNodeListing(HumyoPage page,
			OnlineCallback callback) {
		// A page or node list that is null is ignored, so nothing is pushed and nothing is
		// rebuilt.
		if ((page == null) || (page.getNodes()== null))
			return;

		// A different URI means a new folder: the current folder, name, cache, page and span count
		// are pushed before pageCache is cleared. The same URI is another page of, or a refresh
		// of, the shown folder, so the stack is untouched.
		if ((this.currentNode != null)
				&& (!page.getUri().equals(this.currentNode.getUri()))) {
			DirectoryState state = new DirectoryState(this.currentNode,
					this.currentFolderName, this.pageCache,
					this.currentPage, getSpanCount());

			this.navigationStack.push(state);
			this.pageCache.clear();
		}

		// LoadItemsTask merges the page into pageCache in the background; FolderLoadListener then
		// receives the page together with the caller's callback.
		this.listTask = new LoadItemsTask(this, this.pageCache, page,
				getSortType(), new FolderLoadListener(this, page,
						callback));
		this.listTask.execute(new Void[0]);
	}

	protected abstract void onNavigationChanged(String title, Stack stack);

	protected abstract String getFolderTitle();

	protected abstract void setLoading(boolean loading);

	protected abstract void setRefreshing(boolean refreshing);

	/**
	 * Uses request code 1, so cancelling this dialog reaches the first case of onActivityResult.
	 * The tag lets dismissWaitingDialog and uploadFile find it.
	 */
	protected void showWaitingDialog() {
		WaitingDialogFragment fragment = WaitingDialogFragment
				.newInstance(this, 1);
		FragmentUtils.showFragment(this.fragmentManager, fragment,
				"WaitingDialogFragment");
	}

	protected void dismissWaitingDialog() {
		setRefreshing(true);
		FragmentUtils.removeFragment(this.fragmentManager,
				"WaitingDialogFragment");
	}

	/**
	 * Aborts the current core task and returns the view to idle: waiting dialog gone, loading off,
	 * refresh state posted and footer hidden.
	 */
	protected void resetView() {
		this.syncProvider.cancelTask(this.currentTaskId);
		dismissWaitingDialog();
		setLoading(false);
		postRefreshState(true);
		hideFooter();
	}

	protected void hideMenu() {
		updateFooterVisibility();
		setRefreshing(true);
	}

	protected SyncProvider.SortType getSortType() {
		return this.settings.getSortType();
	}

	/**
	 * Online, the current page is reloaded from the server behind the waiting dialog. Offline,
	 * only extraItems are re-sorted with the current sort type and redrawn.
	 */
	protected void reloadFolder() {
		if (createFooterView()) {
			showWaitingDialog();
			listDir(this.currentNode.getUri(),
					this.currentPage, true);
		} else {
			Collections.sort(this.extraItems, new OnlineItemComparator(
					getSortType()));
			notifyDataChanged();
		}
	}

	/**
	 * Starts an ACTION_SEND with the share-mail body as plain text. The given text is appended
	 * only when it is non-empty, and AppConfig fills product names into both body and subject.
	 */
	protected void logLifecycle(String text) {
		String shareMailContent = getString(R.string.share_mail_content);
		String mailSubject = getString(R.string.mail_subject);

		shareMailContent = AppConfig
				.withFullProductName(shareMailContent);
		if ((text != null) && (text.length() > 0)) {
			shareMailContent = shareMailContent + text;
		}
			
		Intent shareMailIntent = new Intent("android.intent.action.SEND");
		shareMailIntent.putExtra("android.intent.extra.TEXT", shareMailContent);
		shareMailIntent.putExtra("android.intent.extra.SUBJECT", AppConfig
				.withFullProductName(mailSubject));
        shareMailIntent.setType("text/plain");
		getActivity().startActivity(shareMailIntent);
	}

	/**
	 * Request 6 brings the chosen share options back to case 6 of onActivityResult.
	 */
	protected void showShareSettings(HumyoNode node) {
		ShareSettingDlgFragment dialog = ShareSettingDlgFragment
				.newInstance(this, 6, node);
		FragmentUtils.showFragment(this.fragmentManager, dialog,
				"ShareSettingDlgFragment");
	}

	protected void ensureDirectory(String folderPath) {
		File folder = new File(folderPath);
		// Also covers a plain file sitting at the folder path.
		if ((!folder.exists()) || (folder.isFile()))
			folder.mkdirs();
	}

	/**
	 * The target is HumyoConstant.storageDirectory plus the node's file name. If the offline
	 * provider already knows that path, the overwrite dialog (request 15) asks first; otherwise
	 * the node is queued at once.
	 */
	protected void downloadNode(HumyoNode node) {
		if (!StorageUtils.isExternalStorageMounted()) {
			AppUtils.showToastById(getActivity(),
					R.string.no_sdcard, 0);
		} else {
			String folderPath = HumyoConstant.storageDirectory;
			ensureDirectory(folderPath);

			String fileName = FileUtils.getFileName(node
					.getUri(), true);

			String filePath = folderPath + File.separator + fileName;
			if (this.offlineProvider.existsByLocalPath(filePath)) {
				DownloadOverwriteDialogFragment dialog = DownloadOverwriteDialogFragment
						.newInstance(this, 15, node, filePath);

				FragmentUtils.showFragment(this.fragmentManager, dialog,
						"DownloadOverwriteDlgFragment");
			} else
				addToDownloadTask(node, folderPath);
		}
	}

	/**
	 * Offline transfers are keyed by the destination path lowercased in the default locale, so
	 * /X/A.PDF and /x/a.pdf share one key. An existing entry with that key is removed before the
	 * new one is added, so the node is queued only once.
	 */
	protected void addToDownloadTask(HumyoNode node, String folderPath) {
		String fileName = FileUtils.getFileName(
				node.getUri(), true);
		TransferFile transferFile = TransferFile.getInstance(node,
				folderPath, fileName);
		ArrayList<TransferFile> items = new ArrayList<TransferFile>();

		ArrayList<String> removedPaths = new ArrayList<String>();
		if (this.transferManager.containsTransfer(
				TransferProvider.TransferType.Offline,
				transferFile.getFullDestination().toLowerCase(
						Locale.getDefault()))) {
			removedPaths.add(transferFile.getFullDestination()
					.toLowerCase(Locale.getDefault()));
		}
		items.add(transferFile);
		for (String item : removedPaths) {
			this.transferManager.removeTransfer(
					TransferProvider.TransferType.Offline, item);
		}

		this.transferManager.addTransfers(
				TransferProvider.TransferType.Offline, items);
		AppUtils.showToastById(getActivity(),
				R.string.add_to_task, 0);
	}

	protected void showCoreError(int errCode) {
		// Codes 10072 and 10062 are neither logged nor shown; every other code is first logged as
		// a warning.
		if (errCode != 10072 && errCode != 10062)
			SafeSyncLog.logWarning("OnlineFragment",
					String.format("handleCoreMessage message: %d",
							new Object[] { Integer.valueOf(errCode) }));

		switch (errCode) {
		case 10092:
		case 10104:
			AppUtils.showToastById(getActivity(), R.string.share_fail, 1);
			break;
		case 10114:
			AppUtils.showToastById(getActivity(), R.string.unshare_fail, 1);
			break;
		// This and the other not-found codes below force a server reload of the current page when
		// online, so the list can drop nodes that the server no longer has.
		case 10115:
			AppUtils.showToastById(getActivity(), R.string.unshare_fail_again, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		case 10102:
			AppUtils.showToastById(getActivity(), R.string.share_file_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		case 10103:
			AppUtils.showToastById(getActivity(), R.string.share_folder_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		case 10105:
			AppUtils.showToastById(getActivity(), R.string.share_fail_not_activated, 1);
			break;
		case 10112:
			AppUtils.showToastById(getActivity(), R.string.unshare_file_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		case 10113:
			AppUtils.showToastById(getActivity(), R.string.unshare_folder_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		// Shown in a message dialog with request 8 rather than a toast, and still logged as
		// unhandled.
		case 10116:
			MessageDialogFragment messageDialog = MessageDialogFragment
					.newInstance(this, 8, getString(R.string.share_link_lockdown_title), getString(R.string.share_link_lockdown_msg));
			FragmentUtils.showFragment(this.fragmentManager,
					messageDialog, "MessageDlgFragment");
			SafeSyncLog.logError("OnlineFragment",
					String.format("handleCoreMessage no handle!!! (message: %d)", new Object[] { Integer.valueOf(errCode) }));
			break;
		case 10118:
			AppUtils.showToastById(getActivity(), R.string.share_link_force_password, 1);
			break;
		case 10119:
		// Both codes show the expiration text from AppUtils as a short toast and are logged as
		// unhandled.
		case 10120:{
			String message = AppUtils.getShareLinkExpiration();
			AppUtils.showToastByText(getActivity(), message, 0);
			}
			SafeSyncLog.logError("OnlineFragment",
					String.format("handleCoreMessage no handle!!! (message: %d)", new Object[] { Integer.valueOf(errCode) }));
			break;
		case 10122:
			AppUtils.showToastById(getActivity(), R.string.file_open_media, 1);
			break;
		case 10064:
			AppUtils.showToastById(getActivity(), R.string.file_upload_error, 1);
			break;
		case 10124:
			AppUtils.showToastById(getActivity(), R.string.err_media_not_support, 1);
			break;
		case 10162:
			AppUtils.showToastById(getActivity(), R.string.search_error, 1);
			break;
		case 10052:
			AppUtils.showToastById(getActivity(), R.string.err_list_dir, 1);
			break;
		case 10053:
			AppUtils.showToastById(getActivity(), R.string.err_list_dir_offline, 1);
			break;
		// These codes end the session: after the toast the app restarts at the splash screen, as
		// do 10002, 10003 and 10004 below.
		case 11089:
		case 11095:{
			AppUtils.showToastById(getActivity(), R.string.cookie_expired, 1);
			AppUtils.restartToSplash();
			}
			break;
		// Handled like request 5: go up a folder, or finish an OnlineListFragment whose stack is
		// empty.
		case 11101:
			AppUtils.showToastById(getActivity(), R.string.parent_folder_not_exist, 1);
			if(!navigateBack()&&(this instanceof OnlineListFragment)){
				getActivity().finish();
			}
			break;
		case 11100:
			AppUtils.showToastById(getActivity(), R.string.err_folder_exist, 1);
			break;
		case 11102:
			AppUtils.showToastById(getActivity(), R.string.err_folder_not_exist, 1);
			break;
		case 11103:
			AppUtils.showToastById(getActivity(), R.string.err_file_not_exist, 1);
			break;
		case 11097:
			AppUtils.showToastById(getActivity(), R.string.err_name_conflict, 1);
			break;
		case 11096:
			AppUtils.showToastById(getActivity(), R.string.err_file_upload_not_finished, 1);
			break;
		case 11108:
			AppUtils.showToastById(getActivity(), R.string.err_file_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		case 11099:
			AppUtils.showToastById(getActivity(), R.string.rename_node_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		case 11098:
			AppUtils.showToastById(getActivity(), R.string.delete_node_not_found, 1);
			if (createFooterView()) {
				listDir(this.currentNode.getUri(), this.currentPage, true);
			}
			break;
		// The message is formatted with AppConfig.cacheSize and also logged as unhandled.
		case 11082:
		case 11084:
			String message = getString(R.string.err_over_max_cache, new Object[]{AppConfig.cacheSize});
			AppUtils.showToastByText(getActivity(), message, 0);
			SafeSyncLog.logError("OnlineFragment",
					String.format("handleCoreMessage no handle!!! (message: %d)", new Object[] { Integer.valueOf(errCode) }));
			break;
		case 11083:
			AppUtils.showToastById(getActivity(), R.string.err_no_enough_space, 1);
			break;
		case 10117:
		case 11107:
		case 11085:
			AppUtils.showToastById(getActivity(), R.string.no_permission_to_do, 1);
			break;
		case 11086:
			MessageDialogFragment dialog = MessageDialogFragment
					.newInstance(this, 8,
							getString(R.string.cloud_insufficient_storage_title),
							AppConfig
									.withShortProductName(getString(R.string.cloud_insufficient_storage_msg)));
			FragmentUtils.showFragment(this.fragmentManager,
					dialog, "MessageDlgFragment");
			SafeSyncLog.logError("OnlineFragment",
					String.format("handleCoreMessage no handle!!! (message: %d)", new Object[] { Integer.valueOf(errCode) }));
			break;
		// The text depends on whether the device is online at the moment the error arrives.
		case 11104:
			if(!createFooterView())
				AppUtils.showToastById(getActivity(), R.string.not_available_network_msg, 1);
			else
				AppUtils.showToastById(getActivity(), R.string.err_server_not_accessible, 1);
			break;
		case 11093:
		case 11106:
		case 11105:
		case 11081:
			AppUtils.showToastById(getActivity(), R.string.net_error, 1);
			break;
		case 11094:
			AppUtils.showToastById(getActivity(), R.string.net_error, 1);
			break;
		case 10003:
			AppUtils.showToastById(getActivity(), R.string.err_login_account_locked, 1);
			AppUtils.restartToSplash();
			break;
		case 10004:
			AppUtils.showToastById(getActivity(), R.string.server_unavailable, 1);
			AppUtils.restartToSplash();
			break;
		case 10123:
			AppUtils.showToastById(getActivity(), R.string.err_media_not_ready, 1);
			break;
		case 10173:
			AppUtils.showToastById(getActivity(), R.string.err_file_not_found, 1);
			break;
		case 10082:
			AppUtils.showToastById(getActivity(), R.string.folder_create_error, 1);
			break;
		case 10086:
			AppUtils.showToastById(getActivity(), R.string.folder_rename_error, 1);
			break;
		// Relies on selectedNode, which case 4 of onActivityResult sets before the delete starts.
		case 10084:
			if(this.selectedNode.isContainer()){
				AppUtils.showToastById(getActivity(), R.string.folder_delete_error, 1);
			}else{
				AppUtils.showToastById(getActivity(), R.string.file_delete_error, 1);
			}
			break;
		case 10002:{
			AppUtils.showToastById(getActivity(), R.string.invalid_account_or_password, 1);
			AppUtils.restartToSplash();
			}
			break;
		case 10074:
			AppUtils.showToastById(getActivity(), R.string.file_download_error, 1);
			break;
		case 10075:
			AppUtils.showToastById(getActivity(), R.string.file_download_error_offline, 1);
			break;
		// The preview-fail dialog (request 19) appears only when a node was selected; the code is
		// logged either way.
		case 10172:
			if(this.selectedNode != null) {
				PreviewFailDialogFragment previewFailDialog = PreviewFailDialogFragment.newInstance(this, 19, this.selectedNode);
				FragmentUtils.showFragment(this.fragmentManager, previewFailDialog, "PreviewFailDlgFragment");
			}
			SafeSyncLog.logError("OnlineFragment",
					String.format("handleCoreMessage no handle!!! (message: %d)", new Object[] { Integer.valueOf(errCode) }));
			break;
		case 10072:
		case 10062:
			break;
		default:
			SafeSyncLog.logError("OnlineFragment",
					String.format("handleCoreMessage no handle!!! (message: %d)", new Object[] { Integer.valueOf(errCode) }));
			break;
		}
	}

	protected void openNode(HumyoNode node, boolean needCheck) {
		// resetView has already cancelled the previous task, so the branches below assign
		// currentTaskId without cancelling again.
		resetView();
		scheduleScrollCheck();
		// The checks run in order: virus dialog, ignore while scanning, viewer, encrypted-media
		// message, offline media, large-file prompt, then stream or download.
		if (node.isVirus()) {
			VirusDialogFragment dialog = VirusDialogFragment
					.newInstance(this, 12);
			FragmentUtils.showFragment(this.fragmentManager, dialog,
					"VirusDlgFragment");
			return;
		} else if (node.isScanning())
			return;

		// A node that ViewerNodeRegistry lists opens in OnlineViewerActivity at its index, with no
		// core call.
		int position = ViewerNodeRegistry.indexOfNode(node);
		if (position != -1) {
			Intent intent = new Intent(getActivity(), OnlineViewerActivity.class);
			intent.putExtra("VIEW_TYPE", node.getType());
			intent.putExtra("VIEW_NODE_POSITION", position);
			getActivity().startActivity(intent);
		} else if (node.isEncrypted() && !this.mediaState.isBusy()) {
			MessageDialogFragment msgDialog = MessageDialogFragment.newInstance(this, 8, getString(R.string.sbox_decrypt_fail_title), getString(R.string.sbox_disable_msg));
			FragmentUtils.showFragment(this.fragmentManager, msgDialog, "MessageDlgFragment");
		} else if ((!createFooterView()) && (!node.isEncrypted())
				&& ((node.getType().equals("audio")) ||(node.getType().equals("video")))) {
			AppUtils.showToastById(getActivity(),
					R.string.can_not_do_action, 1);
		} else if ((needCheck) && (createFooterView()) && (!this.networkState.isWifi()) && (node.getSize() >= 10485760L)) {
			OpenLargeDialogFragment dialog = OpenLargeDialogFragment
					.newInstance(this, 7, node);
			FragmentUtils.showFragment(this.fragmentManager, dialog,
					"OpenLargeDlgFragment");
		} else {
			this.selectedNode = node;
			
			// unencrypted audio and video are streamed instead of downloaded
			if (!node.isEncrypted()
					&& ((node.getType().equals("audio")) || (node.getType().equals("video")))) {
				showWaitingDialog();
				this.currentTaskId = this.syncProvider.composeStreamUrl(node,
						this.mainHandler, this.mediaCallback);
			} else {
				// All other files are downloaded for preview. The online flag tells the core
				// whether it may use the server; the result goes to previewCallback.
				showWaitingDialog();
				this.currentTaskId = this.syncProvider.downloadFile(node,
						createFooterView(), this.mainHandler,
						this.previewCallback);
			}
		}
	}

	/**
	 * A null URL is ignored. Video and audio get matching wildcard MIME types on an ACTION_VIEW.
	 * When no app can play the stream, a toast replaces the exception.
	 */
	protected void openStream(String nodeType, String mediaUrl) {
		SafeSyncLog.logDebug("OnlineFragment", String.format("openStream mediaUrl(%s)",
						new Object[] { mediaUrl }));
		if (mediaUrl != null) {
			Intent i = new Intent("android.intent.action.VIEW");
			if (nodeType.equalsIgnoreCase("video")) {
				i.setDataAndType(Uri.parse(mediaUrl), "video/*");
			} else if (nodeType.equalsIgnoreCase("audio")) {
				i.setDataAndType(Uri.parse(mediaUrl), "audio/*");
			}
			try {
				getActivity().startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				AppUtils.showToastById(
						getActivity(),
						R.string.download_openfile_error, 1);
			}
		}
	}

	/**
	 * A MIME type derived from the lowercased file name takes precedence, and the caller's
	 * mineType is kept only when none is found. If no app handles the file, the pending path is
	 * released at once, just as when the viewer returns.
	 */
	protected void openFileWith(File file, String mineType) {
		String type = FileUtils.getMimeType(file.getName().toLowerCase(Locale
				.getDefault()));
		if (type != null) {
			mineType = type;
		}
		SafeSyncLog.logDebug("OnlineFragment", String.format("openNormal mineType(%s)",
						new Object[] { mineType }));

		Intent openFileIntent = new Intent("android.intent.action.VIEW");
		openFileIntent.setDataAndType(Uri.fromFile(file), mineType);
		try {
			this.getActivity().startActivityForResult(openFileIntent, 1000);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			FileUtils.startFileTask(this.pendingFilePath);
			pendingFilePath = null;
			AppUtils.showToastById(getActivity(), R.string.download_openfile_error, 1);
	       }
	}

	protected void handleMenuAction(int menuActionId) {
		// The camera entries need the CAMERA permission; codes 1 and 2 bring the grant back to
		// onRequestPermissionsResult. Each upload entry opens a picker with the server URL of the
		// current folder, its name and its encryption flag, and every picker reports through
		// request 1001.
		switch (menuActionId) {
		case R.id.take_photo:
			if (!AppUtils.hasPermission("android.permission.CAMERA")) {
				ActivityCompat.requestPermissions(
						getActivity(),
						new String[] { "android.permission.CAMERA" },
						1);
			} else {
				takePhoto();
			}
			break;
		case R.id.take_video:
			if (!AppUtils.hasPermission("android.permission.CAMERA")) {
				ActivityCompat.requestPermissions(
						getActivity(),
						new String[] { "android.permission.CAMERA" },
						2);
			} else {
				takeVideo();
			}
			break;
		// Photos are picked in PhotoActivity; the other three entries use LocalActivity filtered
		// by media type.
		case R.id.upload_photos: {
			Intent uploadIntent = new Intent(getActivity(), PhotoActivity.class);
			uploadIntent.putExtra("UploadDestinedUrl",
					HumyoConstant.serverHostUrl + this.currentNode.getUri());
			uploadIntent.putExtra("UploadDestinaFolderName",
					this.currentFolderName);
			uploadIntent.putExtra("NeedEncrypt",
					this.currentNode.isEncrypted());
			getActivity().startActivityForResult(uploadIntent, 1001);
		}
			break;
		case R.id.upload_videos: {
			Intent uploadIntent = new Intent(getActivity(), LocalActivity.class);
			uploadIntent.putExtra("SeletcType", HumyoConstant.MediaType.Videos);
			uploadIntent.putExtra("UploadDestinedUrl",
					HumyoConstant.serverHostUrl + this.currentNode.getUri());
			uploadIntent.putExtra("UploadDestinaFolderName",
					this.currentFolderName);
			uploadIntent.putExtra("NeedEncrypt",
					this.currentNode.isEncrypted());
			getActivity().startActivityForResult(uploadIntent, 1001);
		}
			break;
		case R.id.upload_audios: {
			Intent uploadIntent = new Intent(getActivity(), LocalActivity.class);
			uploadIntent.putExtra("SeletcType", HumyoConstant.MediaType.Audios);
			uploadIntent.putExtra("UploadDestinedUrl",
					HumyoConstant.serverHostUrl + this.currentNode.getUri());
			uploadIntent.putExtra("UploadDestinaFolderName",
					this.currentFolderName);
			uploadIntent.putExtra("NeedEncrypt",
					this.currentNode.isEncrypted());
			getActivity().startActivityForResult(uploadIntent, 1001);
		}
			break;
		case R.id.upload_files: {
			Intent uploadIntent = new Intent(getActivity(), LocalActivity.class);
			uploadIntent.putExtra("SeletcType", HumyoConstant.MediaType.All);
			uploadIntent.putExtra("UploadDestinedUrl",
					HumyoConstant.serverHostUrl + this.currentNode.getUri());
			uploadIntent.putExtra("UploadDestinaFolderName",
					this.currentFolderName);
			uploadIntent.putExtra("NeedEncrypt",
					this.currentNode.isEncrypted());
			getActivity().startActivityForResult(uploadIntent, 1001);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops an unfinished upload loader with cancel(true) and forgets it whatever its state.
	 */
	protected void cancelUploadScan() {
		if ((this.uploadTask != null) && (!this.uploadTask.getStatus().equals(
				AsyncTask.Status.FINISHED)))
			this.uploadTask.cancel(true);
		this.uploadTask = null;
	}

	/**
	 * Returns false only when external storage is unmounted, and then also nulls tempDir.
	 * Otherwise an existing tempDir is reused, or it is set to the activity's external cache
	 * directory.
	 */
	protected boolean prepareTempDir() {
		boolean isExist = true;
		if (!StorageUtils.isExternalStorageMounted()) {
			this.tempDir = null;
			isExist = false;
		} else if ((this.tempDir == null) || (!this.tempDir.exists())) {
			this.tempDir = this.getActivity().getExternalCacheDir();
		}
		return isExist;
	}

	/**
	 * Asks the content provider for the _data column and uses the file path from the first row.
	 * When the query returns no cursor, the URI's own path is used instead. In both cases the file
	 * must exist. The item targets the current folder's server URL and name. A null result is
	 * logged, and callers then clear SyncItemRegistry.
	 */
	protected TransferFile buildTransferItem(Uri uri, boolean needEncrypt) {
		TransferFile item = null;
		String[] projection = { "_data" };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column = 0;
				File targetFile = new File(cursor.getString(column));
				if (targetFile.exists()) {
					SafeSyncLog.logInfo("OnlineFragment", String.format(
							"buildTransferFile isEncrypt(%s) succ(%s)",
							new Object[] { String.valueOf(needEncrypt),
									targetFile.getAbsoluteFile() }));
					item = TransferFile.getInstance(targetFile,
							HumyoConstant.serverHostUrl
									+ this.currentNode.getUri(),
							this.currentFolderName, needEncrypt);
				}
			}
			cursor.close();
		} else {
			File targetFile = new File(uri.getPath());
			if (targetFile.exists()) {
				SafeSyncLog.logInfo("OnlineFragment", String.format(
						"buildTransferFile isEncrypt(%s) succ(%s)",
						new Object[] { String.valueOf(needEncrypt),
								targetFile.getAbsoluteFile() }));
				item = TransferFile.getInstance(targetFile,
						HumyoConstant.serverHostUrl
								+ this.currentNode.getUri(),
						this.currentFolderName, needEncrypt);
			}
		}
		if (item == null)
			SafeSyncLog.logError("OnlineFragment",
					"buildTransferFile fail !!!");
		return item;
	}

	/**
	 * Does nothing with an empty registry. Otherwise it shows the waiting dialog, replaces any
	 * earlier loader, and hands a TaskStarter to sessionHelper on mainHandler rather than
	 * executing the loader here.
	 */
	private void startUploadScan() {
		if (SyncItemRegistry.getCount() != 0) {
			showWaitingDialog();
			cancelUploadScan();
			this.uploadTask = new TransferListLoader(
					new UploadPrepareListener(this));
			setUiCallback(new TaskStarter(this));
		}
	}

	/**
	 * Needs the uploadTask prepared by startUploadScan. Existing Upload transfers for the same
	 * paths are removed before the normal items are added, so a re-upload replaces its older
	 * entry. Oversized or unsupported files are listed in UploadBlockDialogFragment under request
	 * 18, and the loader is then released.
	 */
	protected void enqueueUploads() {
		for (String uploadPath : (ArrayList<String>) this.uploadTask.getUploadPaths()) {
			this.transferManager.removeTransfer(
					TransferProvider.TransferType.Upload, uploadPath);
		}
		this.transferManager.addTransfers(
				TransferProvider.TransferType.Upload,
				this.uploadTask.getNormalItems());
		AppUtils.showToastById(getActivity(),
				R.string.add_to_task, 0);
		if (((this.uploadTask.getOversizedItems()!= null) && (this.uploadTask.getOversizedItems()
				.size() > 0))
				|| ((this.uploadTask.getUnsupportedItems()!= null) && (this.uploadTask
						.getUnsupportedItems().size() > 0))) {
			UploadBlockDialogFragment dialog = UploadBlockDialogFragment.newInstance(this, 18);
			((UploadBlockDialogFragment) dialog).setSizeBlockedFiles(this.uploadTask.getOversizedItems());
			((UploadBlockDialogFragment) dialog).setTypeBlockedFiles(this.uploadTask.getUnsupportedItems());
			FragmentUtils.showFragment(this.fragmentManager, dialog,
					"UploadBlockDlgFragment");
		}
		this.uploadTask = null;
	}

	protected void showItemMenu(View anchor, ListItem item) {
		PopupMenu menu = new PopupMenu(getActivity(), anchor);
		menu.inflate(R.menu.menu_online_item);
		HumyoNode node = item.getNode();
		// A null node shows no menu. A virus node loses every entry except delete.
		if (node != null) {
			if (node.isVirus()) {
				menu.getMenu().removeItem(R.id.online_get_share);
				menu.getMenu().removeItem(R.id.share_stop_link);
				menu.getMenu().removeItem(R.id.online_save_offline);
				menu.getMenu().removeItem(R.id.online_remove_offline);
				menu.getMenu().removeItem(R.id.online_rename);
			} else {
				// The share-link entry stays only when the settings' isBlockShareLink() is true
				// and the node allows getting a link.
				if ((!this.settings.isBlockShareLink())
						|| (!node.canGetShareLink())) {
					menu.getMenu().removeItem(R.id.online_get_share);
				}

				if (!node.isShared()) {
					menu.getMenu().removeItem(R.id.share_stop_link);
				}

				// Previewable items drop save-offline. All others drop remove-offline, and they
				// keep save-offline only when the node can be downloaded, a condition checked
				// again just below for every item.
				if (item.canPreview()) {
					menu.getMenu()
							.removeItem(R.id.online_save_offline);
				} else {
					menu.getMenu().removeItem(R.id.online_remove_offline);
					if (!node.canDownload()) {
						menu.getMenu().removeItem(
								R.id.online_save_offline);
					}
				}

				if (!node.canDownload()) {
					menu.getMenu()
							.removeItem(R.id.online_save_offline);
				}

				if (!node.canReName()) {
					menu.getMenu().removeItem(R.id.online_rename);
				}

				if (!node.canErase()) {
					menu.getMenu().removeItem(R.id.online_delete);
				}
			}

			menu.setOnMenuItemClickListener(new PopupMenuClickListener(
					this, node));

			menu.show();
		}
	}

	/**
	 * Only queues the URIs; nothing is uploaded until updateView runs.
	 */
	protected void onListReady(ArrayList uris) {
		Iterator iterator = uris.iterator();
		while (iterator.hasNext()) {
			Uri uri = (Uri) iterator.next();
			this.pendingUploadUris.push(uri);
		}
	}

	/**
	 * Runs the callback through sessionHelper on mainHandler; stopSession cancels it if it is
	 * still pending.
	 */
	protected void setUiCallback(HumyoSession callback) {
		this.sessionHelper.start(this.mainHandler, callback);
	}

	protected void stopSession() {
		this.sessionHelper.cancelPending();
	}

	/**
	 * page is zero-based, so page 1 is checked as index 2. The footer appears when the URI is null
	 * or that page is not cached yet.
	 */
	protected void loadPageIfNeeded(String uri, int page) {
		if ((uri == null) || (!this.syncProvider.isPageCached(uri, page + 1))) {
            showFooter();
        }
	}

	private ImageResizeTask imageShareTask = null;
	/**
	 * Handed to FileUtils.startFileTask when checkUploadSize refuses an upload for size.
	 */
	String pendingCachePath = null;
	BottomViewItem sortState = new BottomViewItem();
	/**
	 * Fixed dispatchers bound to this fragment. listDir reports to dirListCallback, shareLink to
	 * loginCallback, unShareLink to scanCallback, renameNode to saveCallback, deleteNode to
	 * deleteCallback, createFolder to shareCallback, downloadFile to previewCallback, uploadFile
	 * to uploadCallback and composeStreamUrl to mediaCallback.
	 */
	protected final StatusDispatcher dirListCallback = new ListDirCallback(this);
	protected final MessageDispatcher renameCallback = new ShareCallback(this);
	protected final PhotoDispatcher loginCallback = new FileInfoCallback(this);
	protected final IdleDispatcher scanCallback = new UnshareResultCallback(this);
	protected final AbortDispatcher saveCallback = new ShareResultCallback(this);
	protected final HeartbeatDispatcher deleteCallback = new ShareLinkResultCallback(this);
	protected final PingDispatcher shareCallback = new ShareCreateResultCallback(this);
	protected final DispatchDispatcher previewCallback = new DownloadCallback(this);
	protected final WarningDispatcher uploadCallback = new UploadCallback(this);
	protected final NoteDispatcher mediaCallback = new SetTypeResultCallback(this);
	/**
	 * Handles one queued URI per call. When offline, a toast is shown and the queue is left
	 * intact.
	 */
	void updateView() {
		if (!this.pendingUploadUris.isEmpty()) {
			if (!createFooterView()) {
				AppUtils.showToastById(this.getActivity(), R.string.can_not_do_action, 0);
			} else {
				Uri targetUri = (Uri) this.pendingUploadUris.pop();
				if (targetUri != null) {
					String targetPath = null;
					// Prefers the _data column of the provider row and falls back to the URI's
					// path when the column is absent or there is no cursor.
					Cursor cursor = this.getActivity().getContentResolver().query(targetUri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int index = cursor.getColumnIndex("_data");
						if (index != -1) {
							targetPath = cursor.getString(index);
						}
						cursor.close();
					}
					if (targetPath == null) {
						targetPath = targetUri.getPath();
					}
					if (targetPath != null) {
						File targetFile = new File(targetPath);
						if (targetFile.exists()) {
							String category = FileUtils.getFileCategory(targetFile);
							String extension;
							// Images go through the resize branch, videos through checkUploadSize,
							// and everything else through checkUploadSizeSimple.
							switch (category) {
							case "image":
								extension = FileUtils.getExtension(targetFile.getName());
								// images may be resized before upload, depending on the setting
								if ((this.settings.getPictureQuality() != 0) && (FileExtensions.webImageExtensions.contains(extension))) {
									// An earlier resize is cancelled before a new one starts.
									// CompressCallback receives the original file along with the
									// resized output.
									this.cancelImageTask();
									if (!this.prepareTempDir()) {
										SafeSyncLog.logError("OnlineFragment", "temp folder is null");
									} else {
										imageShareTask = new ImageResizeTask(targetPath, this.tempDir, new CompressCallback(this, targetFile));
										imageShareTask.execute(new Void[0]);
									}
								} else {
									this.checkUploadSize(targetPath, null, false);
								}
								break;
							case "video":
								this.checkUploadSize(targetPath, null, false);
								break;
							default:
								this.checkUploadSizeSimple(targetPath);
								break;
							}
						} else {
							SafeSyncLog.logError("OnlineFragment", String.format("Can not share file path(%s)!", targetPath));
							AppUtils.showToastById(this.getActivity(), R.string.share_file_not_found, 1);
							// The missing file is skipped and the next queued URI is tried. The
							// recursion ends once the stack is empty.
							updateView();
						}
					} else {
						SafeSyncLog.logError("OnlineFragment", "Can not share file path(null)!");
						AppUtils.showToastById(this.getActivity(), R.string.share_file_not_found, 1);
						updateView();
					}
				}
			}
		}
	}

	/**
	 * Off Wi-Fi, files of 10485760 bytes or more are refused: pendingCachePath is released, the
	 * waiting dialog closes and a message dialog (request 8) explains why. Otherwise the upload
	 * proceeds with the given meta and encryption flag.
	 */
	void checkUploadSize(String targetPath, String extraMeta, boolean needEncrypt) {
		File targetFile = new File(targetPath);
		long fileSize = targetFile.length();
		if ((!this.networkState.isWifi()) && (fileSize >= 10485760L)) {
			FileUtils.startFileTask(this.pendingCachePath);
			this.dismissWaitingDialog();
			MessageDialogFragment dialog = MessageDialogFragment.newInstance(this, 8, null, this.getString(R.string.cannot_upload));
			FragmentUtils.showFragment(this.fragmentManager, dialog, "MessageDlgFragment");
		} else {
			this.uploadFile(targetPath, extraMeta, needEncrypt);
		}
	}

	/**
	 * Same size rule as checkUploadSize, but it neither releases a cache path nor dismisses the
	 * waiting dialog. Uploads from here are never encrypted and carry no meta.
	 */
	private void checkUploadSizeSimple(String targetPath) {
		File targetFile = new File(targetPath);
		long targetSize = targetFile.length();
		if ((!this.networkState.isWifi()) && (targetSize >= 10485760L)) {
			MessageDialogFragment msgDialog = MessageDialogFragment.newInstance(this, 8, null, this.getString(R.string.cannot_upload));
			FragmentUtils.showFragment(this.fragmentManager, msgDialog, "MessageDlgFragment");
		} else {
			this.uploadFile(targetPath, null, false);
		}
	}

	/**
	 * Files whose name passes FileUtils.isSboxFile upload straight into
	 * HumyoConstant.logDirectory, and the waiting dialog is shown only if it is not already up.
	 * Other files first list page 1 of that directory from the server, with Size_94 thumbnails,
	 * through UploadShareFolderCallback, which is given the path, meta, encryption flag and file.
	 */
	private void uploadFile(String filePath, String extraMeta,
			boolean needEncrypt) {
		this.uploadCancelled = false;
		File file = new File(filePath);
		SafeSyncLog.logDebug("OnlineFragment",
				String.format("uploadFile name(%s)",
						new Object[] { file.getName() }));

		String name = file.getName();
		if (FileUtils.isSboxFile(name)) {
			if (!FragmentUtils.hasFragment(this.fragmentManager,
					"WaitingDialogFragment"))
				showWaitingDialog();
			this.currentTaskId = this.syncProvider.uploadFile(filePath,
					HumyoConstant.logDirectory, extraMeta, needEncrypt,
					this.mainHandler, this.uploadCallback);
		}else{
			this.currentTaskId = this.syncProvider.listDir(HumyoConstant.logDirectory, 1, SyncProvider.SortType.Name, SyncProvider.SortDirection.Ascending, SyncProvider.ThumbSize.Size_94, true, this.mainHandler, new UploadShareFolderCallback(this, needEncrypt, filePath, extraMeta, file));
		}
	}

	/**
	 * Stops an unfinished resize with cancel(true) and drops the reference whatever its state.
	 */
	private void cancelImageTask() {
		if ((this.imageShareTask != null)
				&& (!this.imageShareTask.getStatus().equals(
						AsyncTask.Status.FINISHED)))
			this.imageShareTask.cancel(true);
		this.imageShareTask = null;
	}

	/**
	 * Inserts an empty MediaStore image row and passes it as the capture output, so the request
	 * 1002 result can read the photo from cameraUri. If no camera app exists, cameraUri is reset.
	 */
	private void takePhoto() {
		try {
			Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			this.cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			imageCaptureIntent.putExtra("output", this.cameraUri);
			imageCaptureIntent.putExtra("android.intent.extra.videoQuality", 1);
			getActivity().startActivityForResult(imageCaptureIntent, 1002);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			this.cameraUri = null;
		}
	}

	/**
	 * No output Uri is supplied; the capture app returns the video's Uri in the result data that
	 * request 1003 reads.
	 */
	private void takeVideo() {
		try {
			Intent videoCaptureIntent = new Intent(
					"android.media.action.VIDEO_CAPTURE");
			getActivity().startActivityForResult(videoCaptureIntent, 1003);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
