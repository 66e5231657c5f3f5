/*
 * Hosts one OnlineListFragment in R.id.sub_frame for a folder whose root comes from intent extras,
 * either a HumyoNode or a HumyoNotification. The activity closes itself if neither extra is
 * present. The action bar spinner shows the folder path, and pushPage rebuilds it whenever the
 * fragment moves to another folder. Swipe refresh, the home and back keys, activity results and
 * permission results are all passed to the current fragment. The view style and sort type are kept
 * in AppPreferences and toggled from the options menu. A connectivity receiver is registered only
 * between onResume and onPause.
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
import com.pelsavio.safesync.core.provider.HumyoNotification;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.callback.OnlineFragmentHost;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.NoNetworkDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateListener;
import com.pelsavio.safesync4biz.dialog.WaitingListener;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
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

public class SubActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnlineFragmentHost, OfflineUpdateListener, WaitingListener {
	
	/**
	 * Set in initCoreObjects. onResume and getNoNetworkMessage read it, so both depend on onCreate
	 * having finished its init calls.
	 */
	NetworkHelper settings = null;
	TransferManager transferManager = null;
	/**
	 * Source of the persisted view style and sort type; onPrepareOptionsMenu reads it again each
	 * time it builds the menu titles.
	 */
	private AppPreferences displayPrefs = null;

	SwipeRefreshLayout refreshLayout = null;
	private AppCompatSpinner folderSpinner = null;
	FloatingActionMenu actionMenu = null;
	UploadProgressbarLayout uploadProgressLayout = null;
	MainBlockLayout mainBlockLayout = null;
	
	Menu optionsMenu = null;
	MenuItem searchMenuItem = null;
	AppSearchView searchView = null;
	private android.support.v7.view.ActionMode actionMode = null;

	/**
	 * The style last applied here. onResume compares it with the stored preference and reapplies
	 * only when the two differ.
	 */
	private ViewStyle viewStyle = null;
	boolean connected = false;
	/**
	 * Stays -1 until initCoreObjects sets it; onConfigurationChanged uses it to react only to a
	 * real change of orientation.
	 */
	private int orientation = -1;
	
	private DirectoryState rootFolder = null;
	/**
	 * The same list instance backs folderAdapter, so it must be changed in place and followed by
	 * notifyDataSetChanged, never replaced. Index 0 is always rootFolder.
	 */
	private ArrayList<DirectoryState> folderStack = new ArrayList<DirectoryState>();
	private SpinnerNameAdapter folderAdapter = null;

	boolean openedFromNode = false;
	boolean spinnerSelectionChanged = false;

	Handler handler = null;

	/**
	 * Registered in onResume and unregistered in onPause, so connectivity changes are only
	 * received while the activity is in the foreground.
	 */
	private final BroadcastReceiver connectivityReceiver = new SubNetworkReceiver(this);
	private final TransferListener networkListener = new SubTransferListener(this);

	@Override
	public void onRefresh() {
		// Null while no fragment is attached to sub_frame, and in that case a swipe does nothing.
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			((OnlineListFragment)fragment).startUploadScan();
		}
	}

	@Override
	public void pushPage(String folderName, Stack stack) {
		// Spinner entries: root folder, the parent path, then the current folder
		folderStack.clear();
		// Example: rootFolder "Team", stack [A, B] and folderName "C" give [Team, A, B, C], size
		// 4, so index 3 is selected.
		folderStack.add(rootFolder);
		folderStack.addAll(stack);
		DirectoryState current = new DirectoryState(folderName);
		folderStack.add(current);
		// The adapter is notified before setSelection so that its count already includes the new
		// last index.
		folderAdapter.notifyDataSetChanged();
		// Skipping an unchanged position avoids a redundant selection callback.
		if (folderSpinner.getSelectedItemPosition() != folderStack.size() - 1) {
			// Marks the selection as set by code, not by the user
			spinnerSelectionChanged = true;
			folderSpinner.setSelection(folderStack.size() - 1);
		}
	}

	@Override
	public SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}

	@Override
	public AppActionBar getAppActionBar() {
		return actionBar;
	}

	@Override
	public void setRefreshing(boolean visible) {
		// While mainBlockLayout is visible, this call neither shows nor hides the floating menu.
		if (mainBlockLayout.getVisibility() != View.VISIBLE) {
			if (visible) {
				actionMenu.showMenu(true);
			} else {
				actionMenu.hideMenu(true);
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
		actionMode = null;
	}

	@Override
	public boolean isEditMode() {
		return actionMode != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// At least one root extra is required. Finishing here skips every init call, which is why
		// onDestroy null-checks uploadProgressLayout.
		if (this.getIntent().getSerializableExtra("SubRootNode") == null &&
                this.getIntent().getSerializableExtra("SubRootNotification") == null) {
			finish();
			return;
		}
		openedFromNode = true;
		
		String rootName = this.getIntent().getStringExtra("SubRootParentName");
		HumyoNode rootNode = (HumyoNode)this.getIntent().getSerializableExtra("SubRootNode");
		HumyoNotification notification = (HumyoNotification)this.getIntent().getSerializableExtra("SubRootNotification");
		
		// The spinner's first entry takes its name from SubRootParentName, which can be null if
		// that extra is absent.
		rootFolder = new DirectoryState(rootName);
		folderStack.add(rootFolder);
		
		// rootFolder is already in folderStack before initFolderSpinner runs, so the spinner
		// starts with one entry.
		initCoreObjects();
		initRefreshLayout();
		initFolderSpinner();
		initActionMenu();
		initUploadProgress();
		initMainBlock();

		setTransferListener(networkListener);

        FragmentInfo info;
        // When both extras are present, the node takes precedence over the notification.
        if (rootNode != null) {
            info = new FragmentInfo(rootNode.getUri(), rootNode.getShortName(), OnlineListFragment.class, null);
        } else if (notification != null) {
            String title;
            // The notification's folder name is used as the title, falling back to its team folder
            // when that name is null.
            if (notification.getFolderName() != null) {
                title = notification.getFolderName();
            } else {
                title = notification.getTeamFolder();
            }
            info = new FragmentInfo(notification.getUri(), title, OnlineListFragment.class, null);
        } else {
            finish();
            return;
        }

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
		// Broadcasts are missed while paused, so network state is read again on every resume.
		connected = settings.isNetworkAvailable(true);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		// Hides the upload bar when no upload is running, for example when one finished while the
		// activity was paused.
		if (!transferManager.isRunning(TransferType.Upload)) {
			uploadProgressLayout.setVisibility(View.GONE);
		}

		handleMenuItem(searchMenuItem);
		
		// Picks up a view style changed elsewhere, such as in settings, while this activity was
		// paused.
		ViewStyle viewStyle = displayPrefs.getViewStyle();
		if (!viewStyle.equals(this.viewStyle)) {
			applyViewStyle(viewStyle);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// that case is logged and otherwise ignored.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException exc) {
			exc.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early, before initUploadProgress ran.
		if (uploadProgressLayout != null) {
			uploadProgressLayout.cancelHide();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Example: turning from portrait to landscape changes the value, so the menu is notified
		// once; a configuration change that keeps the orientation notifies nothing.
		if (newConfig.orientation != this.orientation) {
			this.orientation = newConfig.orientation;
			actionMenu.onOrientationChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_main, menu);
		setupSearchMenu(menu);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each title names the option the user can switch to, so list view shows the thumbnail
		// label and grid view shows the list label.
		ViewStyle viewStyle = displayPrefs.getViewStyle();
		if (viewStyle.equals(ViewStyle.ListView)) {
			menu.findItem(R.id.menu_switch).setTitle(R.string.menu_thumbnail);
		} else {
			menu.findItem(R.id.menu_switch).setTitle(R.string.menu_list);
		}

		SortType sortType = displayPrefs.getSortType();
		// A sort type other than Name or Time leaves the menu_sort title as inflated.
		if (sortType.equals(SortType.Name)) {
			menu.findItem(R.id.menu_sort).setTitle(R.string.menu_sort_by_time);
		} else if (sortType.equals(SortType.Time)) {
			menu.findItem(R.id.menu_sort).setTitle(R.string.menu_sort_by_name);
		}
		
		// Stop download is always hidden in this activity.
		menu.findItem(R.id.menu_stop_download).setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		Fragment fragment;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The activity closes unless a fragment exists and its takePhoto() returns true.
			fragment = getCurrentFragment();
			if (fragment == null || !((OnlineListFragment)fragment).takePhoto()) {
				finish();
			}
			processed = true;
			break;
		case R.id.menu_switch:
			// Style toggle: list becomes grid and grid becomes list; any other style changes
			// nothing but still counts as handled.
			ViewStyle viewStyle = displayPrefs.getViewStyle();
			if (viewStyle.equals(ViewStyle.ListView)) {
				this.applyViewStyle(ViewStyle.GridView);
			} else if (viewStyle.equals(ViewStyle.GridView)) {
				this.applyViewStyle(ViewStyle.ListView);
			}
			processed = true;
			break;
		case R.id.menu_sort:
			// Sort toggle: Name becomes Time and Time becomes Name.
			SortType sortType = displayPrefs.getSortType();
			if (sortType.equals(SortType.Name)) {
				this.applySortType(SortType.Time);
			} else if (sortType.equals(SortType.Time)) {
				this.applySortType(SortType.Name);
			}
			processed = true;
			break;
		case R.id.menu_setting:
			AppUtils.openSettings();
			processed = true;
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		
		return processed;
	}
	
	@Override
	public void onBackPressed() {
		// Back is handled in priority order: first close an open floating menu, then collapse an
		// expanded search, then ask the fragment, and only then fall back to the default
		// behaviour.
		if (actionMenu.isOpened()) {
			actionMenu.close(true);
		} else if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
			MenuItemCompat.collapseActionView(searchMenuItem);
		} else {
			Fragment fragment = getCurrentFragment();
			if (fragment == null || !((OnlineListFragment)fragment).takePhoto()) {
				super.onBackPressed();
			}	
		}
	}
	
	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public void onWaitingCancelled() {
	}
	
	private void initCoreObjects() {
		settings = NetworkHelper.getInstance();
		transferManager = TransferManager.getInstance();
		displayPrefs = AppPreferences.getInstance();

		// Stores the starting state that onResume and onConfigurationChanged later compare
		// against.
		connected = settings.isNetworkAvailable(true);
		viewStyle = displayPrefs.getViewStyle();
		orientation = getResources().getConfiguration().orientation;
		// Created during onCreate, so it is bound to the main thread's looper.
		handler = new Handler();
	}
	
	private void initRefreshLayout() {
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		// Any screen_type value other than "phone", ignoring case, gets the large refresh
		// indicator.
		if (!getString(R.string.screen_type).equalsIgnoreCase("phone")) {
			refreshLayout.setSize(SwipeRefreshLayout.LARGE);
		} else {
			refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		}
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_green_light, R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(this);
	}
	
	@SuppressLint("InflateParams")
	private void initFolderSpinner() {
		// Inflated with no parent because it is attached to the action bar below; this is what the
		// lint suppression covers.
		folderSpinner = (AppCompatSpinner)getLayoutInflater().inflate(R.layout.app_spinner_layout, null);
		folderAdapter = new SpinnerNameAdapter(folderStack);
		folderSpinner.setAdapter(folderAdapter);
		folderSpinner.setOnItemSelectedListener(new SubSpinnerListener(this));

		actionBar.addView(folderSpinner);
	}
	
	private void initActionMenu() {
		actionMenu = (FloatingActionMenu)findViewById(R.id.floating_action_menu);
		actionMenu.setMenuEventListener(new SubFabListener(this));
		// Starts hidden, without animation, until setRefreshing shows it.
		actionMenu.hideMenu(false);
	}
	
	private void initUploadProgress() {
		uploadProgressLayout = (UploadProgressbarLayout)findViewById(R.id.upload_progressbar_layout);
		uploadProgressLayout.setOnClickListener(new SubUploadClickListener(this));
		uploadProgressLayout.setOnEventListener(new UploadBarListener(this));
	}
	
	private void initMainBlock() {
		mainBlockLayout = (MainBlockLayout)findViewById(R.id.main_block_layout);
		mainBlockLayout.setOnEventListener(new SubBlockListener(this));
	}
	
	private void setupSearchMenu(Menu menu) {
		// Sets optionsMenu and searchMenuItem, which stay null until the options menu is first
		// created.
		optionsMenu = menu;
		
		searchMenuItem = menu.findItem(R.id.menu_search);
		SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (AppSearchView)MenuItemCompat.getActionView(searchMenuItem);
		// Search configuration is read from the manifest entry for this activity's component.
		searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new SubActivitySearchMenuListener(this));
	}
	
	private void applyViewStyle(ViewStyle viewStyle) {
		// The preference is stored and the field updated together, so onResume does not apply the
		// same style again.
		displayPrefs.setViewStyle(viewStyle);
		this.viewStyle = viewStyle;
		
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			((OnlineListFragment)fragment).takeVideo();
		}
	}
	
	private void applySortType(SortType sortType) {
		// Sort type is not cached in a field; onPrepareOptionsMenu reads it back from preferences.
		displayPrefs.setSortType(sortType);
		
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			((OnlineListFragment)fragment).cancelImageTask();
		}
	}
	
	/**
	 * Returns null until the transaction committed in onCreate has run. Callers cast the result to
	 * OnlineListFragment, the only class onCreate adds to sub_frame.
	 */
	final Fragment getCurrentFragment() {
		return fragmentManager.findFragmentById(R.id.sub_frame);
	}
	
	final void showNoNetworkDialog() {
		NoNetworkDialogFragment dialog = new NoNetworkDialogFragment();
		// The fixed tag identifies the dialog within fragmentManager.
		FragmentUtils.showFragment(fragmentManager, dialog, "NoNetworkDlgFragment");
	}

	@Override
	public String getNoNetworkMessage() {
		// Chooses the Wi-Fi-only message only when the device is on a mobile network and the
		// Wi-Fi-only preference is set; every other case gets the general offline message.
		boolean isMobile = settings.isMobile();
		boolean wifionly = AppPreferences.getInstance().isWifiOnly();
		
		String text;
		if (isMobile && wifionly) {
			text = AppConfig.withShortProductName(getString(R.string.wifionly_offline_ask));
		} else {
			text = AppConfig.withShortProductName(getString(R.string.offline_ask));
		}
		
		return text;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void onOpen() {
		AppUtils.openSettings();
	}
	
	@Override
	public void onDownload() {
	}

	@Override
	public void onDismiss() {
	}
}
