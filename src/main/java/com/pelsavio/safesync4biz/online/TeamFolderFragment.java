/*
 * Shows a team folder's listing inside the main screen, using the listing state it shares with
 * OnlineBaseFragment (syncProvider, currentTaskId, currentNode, currentPage) and with the
 * callbacks that check currentTaskId. Listing starts through startUploadScan, from onResume or
 * setUserVisibleHint, once isResumed and isActive are both true; hiding a resumed page cancels the
 * task. Tapping a folder lists it through browseContainer and TeamFolderListDirCallback before
 * SubActivity opens. onCreateActionMode locks paging, refresh and folder switching and shows the
 * selection toolbar, and onDestroyActionMode reverses this. Transfer events relist the shown
 * folder when they touch it.
 */
package com.pelsavio.safesync4biz.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.dialog.CreateFolderDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.callback2.MainViewListener;
import com.pelsavio.safesync4biz.callback2.ModelCallback;
import com.pelsavio.safesync4biz.callback2.RefreshListener;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.callback2.TransferListener;
import com.pelsavio.safesync4biz.callback.FolderSwitchView;
import com.pelsavio.safesync4biz.callback.MainView;
import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.ui.SubActivity;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.FolderSwitchLayout;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;
import com.pelsavio.safesync4biz.widget.MainTabBar;
import com.pelsavio.safesync4biz.widget.MainViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 
 * Online Fragment - UI
 * 
 */
public class TeamFolderFragment extends OnlineBaseFragment
		implements
			ActionMode.Callback,
			ModelCallback,
			MainViewListener,
			RefreshListener,
			TransferCallback,
			TransferListener,
			ItemActionListener {
	/**
	 * Set from the flag passed to setUserVisibleHint(boolean). If it is still false in onResume(),
	 * it is taken from the folder switch host.
	 */
	private boolean isActive = false;
	/**
	 * True only between an onResume() call that found no unfinished upload task and the next
	 * onStop(). While it is false, setUserVisibleHint(boolean) records visibility but does nothing
	 * else.
	 */
	private boolean isResumed = false;
	/**
	 * The host activity, cast in onAttach; many handlers dereference it, so they need the fragment
	 * to be attached.
	 */
	MainView mainCallback = null;
	/**
	 * Stays -1 until onCreate(Bundle) reads the current orientation. onConfigurationChanged
	 * compares against it, so only a real rotation clears thumbnails.
	 */
	private int lastOrientation = -1;
	/**
	 * These host views are taken from mainCallback in onAttach and may be null, so each is
	 * null-checked wherever it is dereferenced here.
	 */
	private SwipeRefreshLayout swipeRefresh = null;
	private AppActionBar actionBar = null;
	private MainTabBar tabBar = null;
	private MainViewPager viewPager = null;
	/**
	 * Set in onAttach only if onModelReady has already supplied layoutHost; otherwise it stays
	 * null and createItemViews leaves it out.
	 */
	private FolderSwitchLayout folderSwitchLayout = null;
	/**
	 * Read from the arguments in onCreate; it gives the root folder URI used while currentNode is
	 * null, and also the title.
	 */
	private FragmentInfo fragmentInfo = null;
	/**
	 * Set by onModelReady. onResume dereferences it whenever isActive is still false, so it must
	 * be set by then.
	 */
	private FolderSwitchView layoutHost = null;

	// Lets the list callback reach the private openSubActivity
	static void startSubActivity(TeamFolderFragment fragment, HumyoNode node) {
		fragment.openSubActivity(node);
	}

	@SuppressLint("InflateParams")
	@Override
	protected Toolbar createToolbar() {
		// Inflated with a null root; its two buttons get the delete and favorite listeners.
		Toolbar toolbar = (Toolbar) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.online_multiple_toolbar, null);
		toolbar.findViewById(R.id.multiple_delete).setOnClickListener(
				new OnlineDeleteClickListener(this));
		toolbar.findViewById(R.id.multiple_favorite).setOnClickListener(
				new OnlineFavoriteClickListener(this));
		return toolbar;
	}

	@Override
	protected String getEmptyText() {
		return this.getString(R.string.team_blank_msg);
	}

	@Override
	protected boolean isStyleConfigurable() {
		return true;
	}

	@Override
	protected BaseViewAdapter createAdapter(HumyoConstant.ViewStyle viewStyle) {
		return new OnlineViewAdapter(viewStyle, this.extraItems, this);
	}

	@Override
	protected ArrayList createItemViews() {
		// Collects the host views that exist, in the order action bar, tab bar, folder switch
		// layout, and returns an empty list if none was found.
		ArrayList<View> list = new ArrayList<>();
		if (this.actionBar != null) {
			list.add(this.actionBar);
		}
		if (this.tabBar != null) {
			list.add(this.tabBar);
		}
		if (this.folderSwitchLayout != null) {
			list.add(this.folderSwitchLayout);
		}
		return list;
	}

	@Override
	protected boolean shouldSyncScroll() {
		return true;
	}

	@Override
	protected SwipeRefreshLayout getSwipeRefreshLayout() {
		return this.swipeRefresh;
	}

	@Override
	public boolean isMenuOpen() {
		// True only on an active page with a current node, when createFooterView() returns true
		// and the node allows a new folder or a new file. At the root, where currentNode is null,
		// the result is false.
		if (this.currentNode != null && this.isActive) {
			if (this.createFooterView()) {
				if (this.currentNode.canNewFolder()
						|| this.currentNode.canNewFile()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void showMenu() {
		this.reloadFolder();
	}

	@Override
	public void hideMenu() {
		super.hideMenu();
	}

	@Override
	public boolean isOverlayMode() {
		return this.mainCallback.isActionModeActive();
	}

	@Override
	protected boolean isSwipeEnabled() {
		return this.isActive;
	}

	@Override
	public void onItemClick(View itemView, int index, ListItem ListItem) {
		// Outside action mode a tap browses a container or opens any other node. In action mode
		// the index goes to the selection and the title shows the count, for example "3 selected"
		// when getDataCount() returns 3.
		if (!this.mainCallback.isActionModeActive()) {
			HumyoNode node = ListItem.getNode();
			if (node.isContainer()) {
				this.browseContainer(node);
			} else {
				this.openNode(node, true);
			}
		} else {
			this.setAdapterPosition(index);
			String title = this.getDataCount() + " selected";
			this.mainCallback.getActionMode().setTitle(title);
		}
	}

	@Override
	public boolean onItemLongClick(View itemView, int index, ListItem ListItem) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}

	@Override
	public void onItemMenuClick(View itemView, int index, ListItem ListItem) {
		this.showItemMenu(itemView, ListItem);
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
		// Reports each action item as handled without acting on it.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		// Cancels the running listing and stops the spinner first, then locks paging, refresh and
		// folder switching and shows the toolbar; returning true lets the action mode start.
		this.syncProvider.cancelTask(this.currentTaskId);
		this.setLoading(false);
		this.postRefreshState(false);
		if (this.viewPager != null) {
			this.viewPager.setPagingEnabled(false);
		}
		this.setRefreshing(false);
		this.updateItemVisibility(true);
		if (this.layoutHost != null) {
			this.layoutHost.setFolderSwitchEnabled(false);
		}
		this.setHasOptionsMenu(false);
		this.showToolbar();
		return true;
	}

	/**
	 * Undoes onCreateActionMode(ActionMode, Menu): clears selection, hides the toolbar and
	 * re-enables refresh, paging and the pending state.
	 */
	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		this.mainCallback.onEditEnd();
		this.resetAdapterState();
		this.hideToolbar();
		this.setRefreshing(true);
		if (this.layoutHost != null) {
			this.layoutHost.setFolderSwitchEnabled(true);
		}
		this.updateItemVisibility(false);
		if (this.viewPager != null) {
			this.viewPager.setPagingEnabled(true);
		}
		this.postRefreshState(true);
		this.setHasOptionsMenu(true);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returning false tells the action mode that nothing was updated.
		return false;
	}

	@Override
	protected String getFolderTitle() {
		return this.fragmentInfo.getTitle();
	}

	@Override
	public void setLoading(boolean visible) {
		if (this.swipeRefresh != null) {
			this.swipeRefresh.setRefreshing(visible);
		}
	}

	@Override
	public void onNavigationChanged(String path, Stack foldersStack) {
		this.mainCallback.setActionBarTitle(this
				.getString(R.string.tab_folder));
	}

	/**
	 * Forces false whenever isMenuOpen() fails, so the caller's flag applies only in a visible
	 * folder that allows new items.
	 */
	@Override
	public void setRefreshing(boolean isRefreshing) {
		if (!this.isMenuOpen()) {
			this.mainCallback.setRefreshing(false);
		} else {
			this.mainCallback.setRefreshing(isRefreshing);
		}
	}

	@Override
	public void onMenuOpened() {
		// When createFooterView() is true, this relists the shown folder at currentPage, or the
		// root from fragmentInfo when no node is set; otherwise it only resets the view.
		if (this.createFooterView()) {
			if (this.currentNode == null) {
				this.requestListDir(this.fragmentInfo.getUri(),
						this.currentPage, true);
			} else {
				this.requestListDir(this.currentNode.getUri(),
						this.currentPage, true);
			}
			super.setUiCallback((HumyoSession) null);
		} else {
			super.resetView();
		}
	}

	@Override
	public void bindMenu(FloatingActionMenu floatingMenu, MainBlockLayout container) {
		// Acts as a toggle: a call while the menu is open only closes it.
		if (floatingMenu.isOpened()) {
			floatingMenu.close(true);
			return;
		}
		boolean isSwipeEnabled = false;
		if (this.swipeRefresh != null) {
			isSwipeEnabled = this.swipeRefresh.isEnabled();
		}
		// The overlay keeps the swipe layout's enabled state. The menu is filled and opened only
		// after the container's animation time, for example 300 ms later if getAnimDuringTime()
		// returns 300.
		Drawable mainOnBlockDrawable = ContextCompat.getDrawable(this.getContext(),
				R.drawable.main_block_floating_bg);
		container.show(floatingMenu, mainOnBlockDrawable, true,
				isSwipeEnabled);
		this.mainHandler.postDelayed(new FloatingMenuShowRunnable(this, floatingMenu),
				container.getAnimDuringTime());
	}

	@Override
	public void onTabChanged(int checkedButtonId) {
		// Upload and capture ids go to handleMenuAction, new_folder opens the create-folder
		// dialog, and other ids are ignored.
		switch (checkedButtonId) {
			case R.id.upload_photos : {
				this.handleMenuAction(R.id.upload_photos);
				return;
			}
			case R.id.upload_videos : {
				this.handleMenuAction(R.id.upload_videos);
				return;
			}
			case R.id.upload_audios : {
				this.handleMenuAction(R.id.upload_audios);
				return;
			}
			case R.id.upload_files : {
				this.handleMenuAction(R.id.upload_files);
				return;
			}
			case R.id.take_photo : {
				this.handleMenuAction(R.id.take_photo);
				return;
			}
			case R.id.take_video : {
				this.handleMenuAction(R.id.take_video);
				return;
			}
			case R.id.new_folder : {
				CreateFolderDialogFragment createFolderDialogFragment = CreateFolderDialogFragment
						.newInstance(this, 2);
				FragmentUtils.showFragment(this.fragmentManager,
						createFolderDialogFragment,
						"CreateFolderDialogFragment");
				return;
			}
		}
	}

	@Override
	public void onMenuClosed() {
		// Clears the cached thumbnails before the grid is rebuilt.
		ThumbnailLoader.getInstance().clearCache();
		this.rebuildGridLayout();
	}

	@Override
	public boolean canGoBack() {
		boolean result = false;
		// During action mode, back is not handled here and false is returned; otherwise the footer
		// is updated only when navigateBack() moved.
		if (!this.isOverlayMode()) {
			result = this.navigateBack();
			if (result) {
				this.updateFooterVisibility();
			}
		}
		return result;
	}

	@Override
	public void onRefresh() {
		// setRefreshing gets the result of createFooterView(), and the same check then decides
		// whether the shown folder is relisted.
		this.setRefreshing(this.createFooterView());
		if (this.createFooterView()) {
			if (this.currentNode == null) {
				this.requestListDir(this.fragmentInfo.getUri(),
						this.currentPage, true);
			} else {
				this.requestListDir(this.currentNode.getUri(),
						this.currentPage, true);
			}
			super.setUiCallback((HumyoSession) null);
		}
	}

	/**
	 * The swipe-refresh of the main screen; it relists like a pull on this page.
	 */
	@Override
	public void refresh() {
		this.onRefresh();
	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void onTransferChanged(TransferProvider.TransferType transefrType,
			TransferInfo transferInfo) {
		// The message code picks the case, and any code other than 12002 and 12015 is ignored.
		int informCode = transferInfo.getMessage();
		// At the root folder there is no current node yet
		String folderUri = this.currentNode != null
				? this.currentNode.getUri()
				: this.fragmentInfo.getUri();
		switch (informCode) {
			case 12002 : {
				TransferFile file = transferInfo.getTransferFile();
				// Strips serverHostUrl from the destination folder URL, so serverHostUrl followed
				// by /team/docs becomes /team/docs; the folder is relisted only if that equals
				// folderUri exactly.
				String fullName = file.getDestinedFolderUrl().replace(
						HumyoConstant.serverHostUrl, "");
				if (fullName.equals(folderUri)) {
					this.requestListDir(folderUri,
							this.currentPage, true);
				}
				return;
			}
			case 12015 : {
				TransferFile transferFile = transferInfo.getTransferFile();
				String desView = transferFile.getSourceUrl().replace(
						HumyoConstant.serverHostUrl, "");
				String name = Uri.encode(transferFile.getFullName());
				// Removes every occurrence of the URI-encoded file name from the host-stripped
				// source URL. For example, /team/docs/a%20b.txt with the name "a b.txt" leaves
				// /team/docs/, which must equal folderUri exactly.
				String desJustFolder = desView.replace(name, "");
				if (desJustFolder.equals(folderUri)) {
					this.requestListDir(folderUri,
							this.currentPage, true);
				}
				return;
			}
			default : {
				return;
			}
		}
	}

	@Override
	public void onNotify(Bundle extra) {
	}

	@Override
	public void onModelReady(FolderSwitchView host) {
		this.layoutHost = host;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.isActive = isVisibleToUser;
		// Until onResume sets isResumed, only the flag is recorded. After that the menu and footer
		// are hidden either way. Hiding the page cancels the listing and stops the session and
		// spinner, and showing it relists through startUploadScan.
		if (this.isResumed) {
			this.hideMenu();
			this.hideFooter();
			if (!this.isActive) {
				this.syncProvider.cancelTask(this.currentTaskId);
				this.stopSession();
				this.setLoading(false);
			} else {
				this.updateRefreshLayout();
				this.startUploadScan();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that is not a MainView fails at once with a ClassCastException that names it.
		try {
			this.mainCallback = (MainView) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement MainCallback");
		}
		this.swipeRefresh = this.mainCallback.getRefreshLayout();
		this.actionBar = this.mainCallback.getAppActionBar();
		this.tabBar = this.mainCallback.getTabBar();
		this.viewPager = this.mainCallback.getViewPager();
		if (this.layoutHost != null) {
			this.folderSwitchLayout = this.layoutHost
					.getFolderSwitchLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Needs arguments that hold a FragmentInfo under Bundle_Key; getFolderTitle and the root
		// listings use it without a null check.
		this.fragmentInfo = (FragmentInfo) this.getArguments()
				.getSerializable("Bundle_Key");
		this.lastOrientation = this.getActivity().getResources()
				.getConfiguration().orientation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Goes through setRefreshing, which forces false unless isMenuOpen() holds.
		this.setRefreshing(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Does nothing while an upload task is pending or running. isResumed then stays false, and
		// visibility changes are only recorded until a later onResume.
		if (this.uploadTask == null
				|| this.uploadTask.getStatus().equals(
						AsyncTask.Status.FINISHED)) {
			this.isResumed = true;
			// Drops any earlier task, session and progress dialog before relisting.
			this.syncProvider.cancelTask(this.currentTaskId);
			this.stopSession();
			FragmentUtils.removeFragment(this.fragmentManager,
					"ProgressDlgFragment");
			// When no visibility hint has set isActive, the folder switch host's enabled state
			// decides whether this page is active.
			if (!this.isActive) {
				this.isActive = this.layoutHost.isFolderSwitchEnabled();
			}
			if (this.isActive) {
				this.updateRefreshLayout();
				this.startUploadScan();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		this.isResumed = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != this.lastOrientation) {
			this.lastOrientation = newConfig.orientation;
			// Only the grid style clears the thumbnail cache on rotation; other styles keep it.
			if (this.settings.getViewStyle()
					.equals(HumyoConstant.ViewStyle.GridView)) {
				ThumbnailLoader.getInstance().clearCache();
			}
		}
	}

	private void startUploadScan() {
		// At the root it also sets the tab title and turns refresh off before loading from
		// fragmentInfo. Both branches call loadPageIfNeeded, then list with false, and finally
		// clear the UI callback.
		if (this.currentNode == null) {
			this.onNavigationChanged(
					this.getString(R.string.tab_folder),
					(Stack) null);
			this.setRefreshing(false);
			this.loadPageIfNeeded(this.fragmentInfo.getUri(),
					this.currentPage);
			this.requestListDir(this.fragmentInfo.getUri(),
					this.currentPage, false);
		} else {
			this.loadPageIfNeeded(this.currentNode.getUri(),
					this.currentPage);
			this.requestListDir(this.currentNode.getUri(),
					this.currentPage, false);
		}
		super.setUiCallback((HumyoSession) null);
	}

	/**
	 * Opens the folder at once when page 1 is cached. Otherwise it lists the folder first, and
	 * TeamFolderListDirCallback opens it on success.
	 */
	private void browseContainer(HumyoNode node) {
		if (this.syncProvider.isPageCached(node.getUri(), 1)) {
			this.openSubActivity(node);
		} else {
			this.showWaitingDialog();
			this.syncProvider.cancelTask(this.currentTaskId);
			// Name sorts ascending and Time sorts descending, and any other type stays ascending.
			// The folder's first page is listed with Size_300 thumbnails, and the new task id is
			// stored so TeamFolderListDirCallback accepts only this reply.
			SyncProvider.SortType sortType = this.getSortType();
			SyncProvider.SortDirection sortDirection = SyncProvider.SortDirection.Ascending;
			if (sortType.equals(SyncProvider.SortType.Name)) {
				sortDirection = SyncProvider.SortDirection.Ascending;
			} else if (sortType.equals(SyncProvider.SortType.Time)) {
				sortDirection = SyncProvider.SortDirection.Descending;
			}
			this.currentTaskId = this.syncProvider.listDir(
					node.getUri(), 1, sortType, sortDirection,
					SyncProvider.ThumbSize.Size_300,
					this.createFooterView(), this.mainHandler,
					new TeamFolderListDirCallback(this, node));
		}
	}

	private void openSubActivity(HumyoNode node) {
		Intent subRootIntent = new Intent(this.getActivity(),
				SubActivity.class);
		// new task, clear top, no animation
		subRootIntent.addFlags(268435456);
		subRootIntent.addFlags(67108864);
		subRootIntent.addFlags(65536);
		// The parent title and the node travel as extras, and the cast needs the node to be
		// Serializable at run time.
		subRootIntent.putExtra("SubRootParentName",
				this.fragmentInfo.getTitle());
		subRootIntent.putExtra("SubRootNode",
				(Serializable) node);
		this.getActivity().startActivity(subRootIntent);
	}
}
