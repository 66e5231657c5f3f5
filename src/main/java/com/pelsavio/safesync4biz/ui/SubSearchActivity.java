/*
 * Shows one folder opened from the search results, with pull-to-refresh, a floating action menu,
 * an upload progress bar, a block layout and a folder-path spinner in the action bar. onCreate
 * reads the SubRootNode extra, runs the init steps and adds one OnlineListFragment to
 * R.id.sub_frame. After that, refreshes, menu actions, results and permission answers all go to
 * that fragment through currentFragment. The fragment reports folder changes through pushPage,
 * which rebuilds folderStack in place so the spinner adapter that shares the list redraws.
 * onResume reads the network state and display style again, and the connectivity receiver lives
 * only between onResume and onPause.
 */
package com.pelsavio.safesync4biz.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.callback.OnlineFragmentHost;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.NoNetworkDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateListener;
import com.pelsavio.safesync4biz.dialog.WaitingListener;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.online.DirectoryState;
import com.pelsavio.safesync4biz.online.OnlineListFragment;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppSearchView;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;
import com.pelsavio.safesync4biz.widget.UploadProgressbarLayout;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Opens a folder found by a search. Like SubActivity it hosts one OnlineListFragment in
 * R.id.sub_frame, for the node given as the SubRootNode extra; without it, it finishes at once.
 * Spinner position 0 (SubRootParentName, the search page) leaves the screen.
 */
public class SubSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnlineFragmentHost, OfflineUpdateListener, WaitingListener {

	/**
	 * These are package-private so the helper listener classes built with this activity can see
	 * them.
	 */
	NetworkHelper networkSettings = null;
	TransferManager transferManager = null;
	private AppPreferences displayPrefs = null;

	SwipeRefreshLayout swipeRefreshLayout = null;
	private AppCompatSpinner folderSpinner = null;
	FloatingActionMenu floatingActionMenu = null;
	UploadProgressbarLayout uploadProgressbar = null;
	/**
	 * Its visibility decides whether setRefreshing may show or hide the floating menu.
	 */
	MainBlockLayout mainBlockLayout = null;

	Menu optionsMenu = null;
	MenuItem searchMenuItem = null;
	AppSearchView searchView = null;
	/**
	 * A non-null value means edit mode, as isEditMode reports.
	 */
	private android.support.v7.view.ActionMode actionMode = null;

	/**
	 * The style this screen last applied. onResume compares it with the stored preference, so a
	 * change made while paused is applied once.
	 */
	private ViewStyle viewStyle = null;
	boolean connected = false;
	/**
	 * The last orientation seen, so the floating menu is told only about real orientation changes
	 * and not about other configuration changes.
	 */
	private int orientation = -1;

	/**
	 * The spinner entry for the search page, named by SubRootParentName; pushPage keeps it at
	 * index 0.
	 */
	private DirectoryState rootFolder = null;
	/**
	 * The adapter is built on this same list, so it is changed in place. Index 0 is rootFolder.
	 */
	private ArrayList<DirectoryState> folderStack = new ArrayList<DirectoryState>();
	/**
	 * Built on folderStack itself, so notifyDataSetChanged is enough after the list changes.
	 */
	private SpinnerNameAdapter folderAdapter = null;

	/**
	 * Swallows the selection callback the spinner sends when it is first laid out.
	 */
	boolean started = false;
	/**
	 * Swallows the selection callback of a position set by pushPage.
	 */
	boolean suppressSelection = false;

	Handler handler = null;

	/**
	 * Each helper is created once per instance, so onPause unregisters the same receiver that
	 * onResume registered.
	 */
	private final BroadcastReceiver connectivityReceiver = new SubSearchNetworkReceiver(this);
	private final TransferListener transferListener = new SubSearchTransferListener(this);

	@Override
	public void onRefresh() {
		// Here and elsewhere, the cast assumes the sub_frame fragment is the OnlineListFragment
		// added in onCreate.
		Fragment fragment = currentFragment();
		if (fragment != null) {
			((OnlineListFragment)fragment).startUploadScan();
		}
	}

	// Implement NavigationView.
	@Override
	public void pushPage(String folderName, Stack stack) {
		// Spinner entries: root, the parent path, then the current folder.
		folderStack.clear();
		// Example: for root R, parent stack [A, B] and folder C, the list becomes [R, A, B, C] and
		// the target index is 3.
		folderStack.add(rootFolder);
		folderStack.addAll(stack);
		folderStack.add(new DirectoryState(folderName));
		folderAdapter.notifyDataSetChanged();
		// A new selection makes the spinner call its listener, so suppressSelection marks that
		// event to be skipped. If the last index is already selected, no event comes and the flag
		// stays clear.
		if (folderSpinner.getSelectedItemPosition() != folderStack.size() - 1) {
			suppressSelection = true;
			folderSpinner.setSelection(folderStack.size() - 1);
		}
	}

	@Override
	public SwipeRefreshLayout getRefreshLayout() {
		return swipeRefreshLayout;
	}

	@Override
	public AppActionBar getAppActionBar() {
		return actionBar;
	}

	@Override
	public void setRefreshing(boolean visible) {
		// The floating menu is shown or hidden only while the main block layout is not visible.
		if (mainBlockLayout.getVisibility() != View.VISIBLE) {
			if (visible) {
				floatingActionMenu.showMenu(true);
			} else {
				floatingActionMenu.hideMenu(true);
			}
		}
	}

	@Override
	public void popPage() {
		// Call only while isEditMode() is true; actionMode is null otherwise.
		actionMode.finish();
	}

	@Override
	public android.support.v7.view.ActionMode getActionMode() {
		return actionMode;
	}

	@Override
	public void onEditStart() {
		// Clearing the stored mode makes isEditMode return false.
		actionMode = null;
	}

	@Override
	public boolean isEditMode() {
		return actionMode != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializableExtra returns null when the extra is missing.
		HumyoNode rootNode = (HumyoNode)getIntent().getSerializableExtra("SubRootNode");
		if (rootNode == null) {
			// Returns before any view is set up, so later lifecycle methods can meet null view
			// fields.
			finish();
			return;
		}
		started = true;

		rootFolder = new DirectoryState(getIntent().getStringExtra("SubRootParentName"));
		// Added before the spinner is built, so the adapter starts with the root entry.
		folderStack.add(rootFolder);

		// initFolderSpinner needs the root entry added above. initSearch does not run here; it
		// runs later, from onCreateOptionsMenu.
		initCoreObjects();
		initRefreshLayout();
		initFolderSpinner();
		initActionMenu();
		initUploadProgress();
		initMainBlock();

		setTransferListener(transferListener);

		// The node's uri and short name go into the FragmentInfo from which the OnlineListFragment
		// instance is built.
		FragmentInfo info = new FragmentInfo(rootNode.getUri(), rootNode.getShortName(), OnlineListFragment.class, null);
		Fragment fragment = FragmentInfo.getInstance(this, info);
		fragmentManager.beginTransaction().add(R.id.sub_frame, fragment).commit();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.sub_activity;
	}

	@Override
	public boolean isHomeEnabled() {
		return true;
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return false;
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
	public void onResume() {
		super.onResume();
		// Changes while paused are missed by the receiver, so the state is read again.
		connected = networkSettings.isNetworkAvailable(true);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// The bar is hidden only when no upload is running; a running upload leaves it as it was.
		if (!transferManager.isRunning(TransferType.Upload)) {
			uploadProgressbar.setVisibility(View.GONE);
		}

		handleMenuItem(searchMenuItem);

		ViewStyle style = displayPrefs.getViewStyle();
		// When the stored style differs from the one last applied, it is applied again and reaches
		// the fragment; an equal style does nothing.
		if (!style.equals(viewStyle)) {
			applyViewStyle(style);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is only logged here.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished before the views were set up.
		if (uploadProgressbar != null) {
			uploadProgressbar.cancelHide();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other configuration changes also arrive here, but only a new orientation reaches the
		// floating menu.
		if (newConfig.orientation != orientation) {
			orientation = newConfig.orientation;
			floatingActionMenu.onOrientationChanged();
		}
	}

	/**
	 * Results go only to the hosted fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = currentFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission answers also skip the superclass and go straight to the hosted fragment.
		Fragment fragment = currentFragment();
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The main screen's menu resource is reused; initSearch then wires its search item.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		initSearch(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each title names the option the item switches to.
		if (displayPrefs.getViewStyle().equals(ViewStyle.ListView)) {
			menu.findItem(R.id.menu_switch).setTitle(R.string.menu_thumbnail);
		} else {
			menu.findItem(R.id.menu_switch).setTitle(R.string.menu_list);
		}

		// Any sort type other than Name or Time keeps the inflated title.
		SortType sortType = displayPrefs.getSortType();
		if (sortType.equals(SortType.Name)) {
			menu.findItem(R.id.menu_sort).setTitle(R.string.menu_sort_by_time);
		} else if (sortType.equals(SortType.Time)) {
			menu.findItem(R.id.menu_sort).setTitle(R.string.menu_sort_by_name);
		}

		menu.findItem(R.id.menu_stop_download).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every case handled here; only the default case takes its result from the
		// superclass.
		boolean processed = true;
		Fragment fragment;

		switch (item.getItemId()) {
		case android.R.id.home:
			fragment = currentFragment();
			// Up leaves a folder first, and the screen only at its root.
			if (fragment == null || !((OnlineListFragment)fragment).takePhoto()) {
				finish();
			}
			break;
		case R.id.menu_switch:
			// The switch goes through applyViewStyle, which also updates the cached viewStyle, so
			// the next onResume finds nothing new to apply.
			ViewStyle style = displayPrefs.getViewStyle();
			if (style.equals(ViewStyle.ListView)) {
				applyViewStyle(ViewStyle.GridView);
			} else if (style.equals(ViewStyle.GridView)) {
				applyViewStyle(ViewStyle.ListView);
			}
			break;
		case R.id.menu_sort:
			// applySortType saves the new order and then calls the fragment's cancelImageTask;
			// types other than Name or Time are ignored.
			SortType sortType = displayPrefs.getSortType();
			if (sortType.equals(SortType.Name)) {
				applySortType(SortType.Time);
			} else if (sortType.equals(SortType.Time)) {
				applySortType(SortType.Name);
			}
			break;
		case R.id.menu_setting:
			AppUtils.openSettings();
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the floating menu, then collapses an expanded search, and only then
		// goes to the fragment.
		if (floatingActionMenu.isOpened()) {
			floatingActionMenu.close(true);
		} else if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
			MenuItemCompat.collapseActionView(searchMenuItem);
		} else {
			Fragment fragment = currentFragment();
			if (fragment == null || !((OnlineListFragment)fragment).takePhoto()) {
				super.onBackPressed();
			}
		}
	}

	// Implement WaitingListener.
	@Override
	public boolean isCancelable() {
		// The waiting dialog cannot be cancelled on this screen, so onWaitingCancelled has nothing
		// to do.
		return false;
	}

	@Override
	public void onWaitingCancelled() {
	}

	// Implement OfflineUpdateListener (the no-network dialog).
	@Override
	public String getNoNetworkMessage() {
		boolean isMobile = networkSettings.isMobile();
		boolean wifionly = displayPrefs.isWifiOnly();
		// Example: mobile data with Wi-Fi-only on gives the Wi-Fi-only prompt; any other
		// combination gives the general offline prompt.
		String text = isMobile && wifionly ? getString(R.string.wifionly_offline_ask) : getString(R.string.offline_ask);
		return AppConfig.withShortProductName(text);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onDownload() {
		// The dialog's download action opens the settings screen.
		AppUtils.openSettings();
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onDismiss() {
	}

	private void initCoreObjects() {
		networkSettings = NetworkHelper.getInstance();
		transferManager = TransferManager.getInstance();
		displayPrefs = AppPreferences.getInstance();

		// These are the first values; onResume reads connected again and compares viewStyle with
		// the preference.
		connected = networkSettings.isNetworkAvailable(true);
		viewStyle = displayPrefs.getViewStyle();
		// The starting orientation, so the first onConfigurationChanged can tell whether it really
		// changed.
		orientation = getResources().getConfiguration().orientation;
		handler = new Handler();
	}

	private void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		// Any screen_type value other than phone, ignoring case, gets the large refresh indicator.
		if (!getString(R.string.screen_type).equalsIgnoreCase("phone")) {
			swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		} else {
			swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		}
		// The refresh indicator cycles through these four colours.
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_green_light, R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@SuppressLint("InflateParams")
	private void initFolderSpinner() {
		// Inflated without a parent because it is added to the action bar below.
		folderSpinner = (AppCompatSpinner)getLayoutInflater().inflate(R.layout.app_spinner_layout, null);
		// The adapter shares folderStack, which already holds the root entry added in onCreate.
		folderAdapter = new SpinnerNameAdapter(folderStack);
		folderSpinner.setAdapter(folderAdapter);
		// Selections go to SubSearchSpinnerListener, which sees the started and suppressSelection
		// flags.
		folderSpinner.setOnItemSelectedListener(new SubSearchSpinnerListener(this));

		actionBar.addView(folderSpinner);
	}

	private void initActionMenu() {
		floatingActionMenu = (FloatingActionMenu)findViewById(R.id.floating_action_menu);
		// Menu events go to SubSearchFloatingMenuListener.
		floatingActionMenu.setMenuEventListener(new SubSearchFloatingMenuListener(this));
		// Starts hidden until setRefreshing shows it.
		floatingActionMenu.hideMenu(false);
	}

	private void initUploadProgress() {
		uploadProgressbar = (UploadProgressbarLayout)findViewById(R.id.upload_progressbar_layout);
		// A click on the bar goes to SubSearchUploadClickListener, and its show and hide events go
		// to SubSearchProgressListener.
		uploadProgressbar.setOnClickListener(new SubSearchUploadClickListener(this));
		uploadProgressbar.setOnEventListener(new SubSearchProgressListener(this));
	}

	private void initMainBlock() {
		mainBlockLayout = (MainBlockLayout)findViewById(R.id.main_block_layout);
		// Block add, toggle and remove events go to SubSearchMainBlockListener.
		mainBlockLayout.setOnEventListener(new SubSearchMainBlockListener(this));
	}

	private void initSearch(Menu menu) {
		optionsMenu = menu;

		searchMenuItem = menu.findItem(R.id.menu_search);
		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The cast assumes menu_main declares an AppSearchView as the action view of the search
		// item.
		searchView = (AppSearchView)MenuItemCompat.getActionView(searchMenuItem);
		// The searchable info is looked up for this activity's own component name.
		searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
		// Expanding and collapsing the search view are reported to SubSearchMenuItemListener.
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SubSearchMenuItemListener(this));
	}

	private void applyViewStyle(ViewStyle style) {
		// The preference is saved first and the cached copy second; then the fragment's takeVideo
		// is called, unless no fragment is attached yet.
		displayPrefs.setViewStyle(style);
		viewStyle = style;

		Fragment fragment = currentFragment();
		if (fragment != null) {
			((OnlineListFragment)fragment).takeVideo();
		}
	}

	private void applySortType(SortType sortType) {
		// Only the preference is stored; the fragment is then told through cancelImageTask, unless
		// none is attached.
		displayPrefs.setSortType(sortType);

		Fragment fragment = currentFragment();
		if (fragment != null) {
			((OnlineListFragment)fragment).cancelImageTask();
		}
	}

	final Fragment currentFragment() {
		// Null until the add transaction from onCreate has run; every caller in this class checks
		// for null.
		return fragmentManager.findFragmentById(R.id.sub_frame);
	}

	final void showNoNetworkDialog() {
		// Shown through FragmentUtils under the NoNetworkDlgFragment tag.
		NoNetworkDialogFragment dialog = new NoNetworkDialogFragment();
		FragmentUtils.showFragment(fragmentManager, dialog, "NoNetworkDlgFragment");
	}
}
