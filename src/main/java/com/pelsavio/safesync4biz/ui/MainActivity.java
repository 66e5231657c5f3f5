/*
 * Hosts the main tabbed file browser: a tab bar and view pager over a Folder tab and an Offline
 * tab, a pull-to-refresh container, a floating action menu, an upload progress bar and the search
 * and options menu. onCreate wires the views and, once login is confirmed, lists the root folder
 * through the sync provider; tabs are filled by loadNodes, and initTabs builds the pager over that
 * list. Most actions find the live tab fragments by tag through getFragment and forEachFragment
 * and forward work to whichever ones implement a callback interface. Background sync tasks are
 * tracked by id so each one can be cancelled before restarting and again in onDestroy.
 */
package com.pelsavio.safesync4biz.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.ProgressDispatcher;
import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.dispatch.TransferStopDispatcher;
import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.HumyoPage;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync.core.provider.SyncProvider.SortDirection;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.provider.SyncProvider.ThumbSize;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.dialog.CancelableWaitingDialogFragment;
import com.pelsavio.safesync4biz.dialog.ConfirmDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MobileUpgradeListener;
import com.pelsavio.safesync4biz.dialog.NoNetworkDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateListener;
import com.pelsavio.safesync4biz.dialog.PositionCallback;
import com.pelsavio.safesync4biz.dialog.WaitingListener;
import com.pelsavio.safesync4biz.callback.MainView;
import com.pelsavio.safesync4biz.callback.Reloadable;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.callback2.ListCallback;
import com.pelsavio.safesync4biz.callback2.MainViewListener;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.log.LogService;
import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.offline.OfflineFragment;
import com.pelsavio.safesync4biz.online.FolderFragment;
import com.pelsavio.safesync4biz.online.OnlineFragment;
import com.pelsavio.safesync4biz.online.TeamFolderFragment;
import com.pelsavio.safesync4biz.receiver.StrongBoxReceiver;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppSearchView;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;
import com.pelsavio.safesync4biz.widget.MainTabBar;
import com.pelsavio.safesync4biz.widget.MainViewPager;
import com.pelsavio.safesync4biz.widget.UploadProgressbarLayout;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MainView, Reloadable, MobileUpgradeListener,
OfflineUpdateListener, PositionCallback, WaitingListener {
	// Variables
	NetworkHelper prefs = null;
	/**
	 * Shared core facade; the sync and offline providers below are taken from it in initFields.
	 */
	private CoreFacade coreProvider = null;
	private SyncProvider syncProvider = null;
	private OfflineProvider offlineProvider = null;
	TransferManager transferState = null;
	/**
	 * Holds the value of coreProvider.getApiVersion(); it is used as the folder id for the root
	 * listing and for the Folder tab.
	 */
	private String rootFolderId = null;
	Handler handler = null;
	/**
	 * Network state, read once in initFields and again on every resume; handleIntent and onCreate
	 * branch on it.
	 */
	boolean online = false;
	/**
	 * Style last applied to the fragments; onResume compares it with the stored setting to pick up
	 * changes made elsewhere.
	 */
	private ViewStyle viewStyle = null;
	/**
	 * Starts at -1 until initFields reads the real orientation, so onConfigurationChanged only
	 * reacts to an actual change.
	 */
	private int orientation = -1;
	private boolean isTablet = false;
	
	/**
	 * Raw list of PageInfo entries, one per pager page; index i matches the fragment tag from
	 * AppUtils.getSwitcherTag(i).
	 */
	private ArrayList tabs = null;
	// Widgets
	SwipeRefreshLayout swipeContainer = null;
	MainTabBar tabBar = null;
	MainViewPager viewPager = null;
	FloatingActionMenu actionMenu = null;
	UploadProgressbarLayout uploadProgress = null;
	MainBlockLayout blockLayout = null;
	// Action Modes
	private android.support.v7.view.ActionMode actionMode = null;
	
	Menu optionsMenu = null;
	MenuItem searchItem = null;
	AppPreferences settings = null;
	
	/**
	 * Ids of running sync-provider tasks; each is cancelled before a replacement starts, so at
	 * most one task of each kind is tracked.
	 */
	private String rootSyncTaskId = null;
	private String offlineTaskId = null;
	private TransferStopDispatcher offlineListener = new MainFragmentCallback(this);
	String packageTaskId = null;
	private ProgressDispatcher packageListener = new UpgradeCallback(this);
	
	// Receivers
	private final BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
	private BroadcastReceiver strongBoxReceiver = new StrongBoxActionReceiver(this);
	private final TransferListener transferCallback = new TransferEventListener(this);
	
	
//	Refresh the current tab.
	@Override
	public void onRefresh() {
		// Before the tabs exist there is nothing to refresh, so the spinner is stopped at once.
		if(viewPager == null) {
			swipeContainer.setRefreshing(false);
		}
		else {
			int currentPage = viewPager.getCurrentItem();			
			// Refresh goes only to the visible tab, and only if its fragment implements
			// MainViewListener.
			Fragment fragment = getFragment(currentPage);
			if(fragment != null)
				if(fragment instanceof MainViewListener)
					((MainViewListener) fragment).refresh();
		}		
	}

//	Set Action Bar Title according to the horizontal tab bar select. 
	@Override
	public void setActionBarTitle(String defTitle) {
		// The defTitle argument is not read; tablets always show the short product name, and
		// phones show the title of the tab at the pager's current index, which needs tabs and
		// viewPager to be set up.
		if(isTablet) {
			getAppActionBar().setTitle(R.string.product_short_name);
		} 
		else {
			int currentPage = viewPager.getCurrentItem();
			getAppActionBar().setTitle(((PageInfo)tabs.get(currentPage)).info.getTitle());
		}
	}

	@Override
	public SwipeRefreshLayout getRefreshLayout() {
		return swipeContainer;
	}

	@Override
	public AppActionBar getAppActionBar() {
		return actionBar;
	}

	@Override
	public MainTabBar getTabBar() {
		return tabBar;
	}

	@Override
	public MainViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void setRefreshing(boolean takeAction) {
		// While the block layout is visible the floating menu is left as it is; otherwise true
		// shows it and false hides it, both animated.
		if(blockLayout.getVisibility() != View.VISIBLE) {
			if(takeAction)
				actionMenu.showMenu(true);
			else
				actionMenu.hideMenu(true);
		}
	}

	@Override
	public void onEditStart() {
		// Finishing the action mode is expected to end in onEditEnd, which clears the field.
		if(actionMode != null)
			actionMode.finish();
	}

	@Override
	public android.support.v7.view.ActionMode getActionMode() {
		return actionMode;
	}

	@Override
	public void onEditEnd() {
		actionMode = null;
	}

	@Override
	public boolean isActionModeActive() {
		return (actionMode != null);
	}
	
	// Restart polling the offline files.
	@Override
	public void reload() {
		// Cancel any earlier polling first so only one offline check runs at a time.
		if(offlineTaskId != null) {
			syncProvider.cancelTask(offlineTaskId);
			offlineTaskId = null;
		}
		
		ArrayList filelist = offlineProvider.getOfflineFiles();
		// Starts a fresh check over the current offline file list, passing the two long values,
		// the UI handler and offlineListener; the returned id is kept so the task can be cancelled
		// later.
		offlineTaskId = syncProvider.checkOfflineFiles(
										filelist,
										2000L,
										4000L,
										handler,
										offlineListener,
										true);
	 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Receiver registration and view setup run before the login check, so onDestroy's
		// unregister and view calls also work on the early-finish paths.
		super.onCreate(savedInstanceState);		
		// Register StrongBox receiver.
		registerReceiver(strongBoxReceiver, new IntentFilter(StrongBoxReceiver.offlineTimeoutAction));
		// Start init app.
		initFields();
		initSwipeRefresh();		
		initActionMenu();
		initUploadProgress();
		initBlockLayout();
		
		// Without a successful login the user is sent to the splash screen and this activity
		// closes; an APP_EXIT extra also just closes it.
		if(!settings.isLoginSuccess()) {
			startActivity((new Intent(this, SplashActivity.class)));
			finish();
		} 
		else if (getIntent().getBooleanExtra("APP_EXIT", false)) {
			finish();
		} 
		else {
			// The root listing loads the tab data; offline start shows the no-network dialog
			// instead of starting the version check and the offline polling.
			initRootDir(); 
			setTransferListener(transferCallback);			
			if(!online) {
				showNoNetworkDialog();
			}
			else {
				startPackageSync();
				reload();
			}

			if(!settings.isFeatureEnabled())
				startTutorial();
		}
	}


	@Override
	public void onResume() {
		super.onResume();		
		// Re-read network state, since it may have changed while paused; the connectivity receiver
		// is paired with the unregister in onPause.
		online = prefs.isNetworkAvailable(true);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		// Hide the upload progress when no upload is running.
		if(uploadProgress != null && !transferState.isRunning(TransferType.Upload)) {
			uploadProgress.setVisibility(View.GONE);
		}
		// When no offline transfer is running, each Offline tab fragment gets
		// FragmentTitleListener applied.
		if(tabBar != null && !transferState.isRunning(TransferType.Offline)) {
			forEachFragment(OfflineFragment.class, new FragmentTitleListener(this));
		}

        handleMenuItem(searchItem);
        ViewStyle currStyle = settings.getViewStyle();
		// Re-apply the view style only if the stored setting differs from what was last applied.
		if(!currStyle.equals(viewStyle))
			setViewStyle(currStyle);
      
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that is caught and printed so pausing carries on.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			unregisterReceiver(strongBoxReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// All three tracked sync tasks are cancelled here, and the upload bar's pending hide is
		// cancelled as well.
		syncProvider.cancelTask(rootSyncTaskId);
		uploadProgress.cancelHide();
		
		syncProvider.cancelTask(offlineTaskId);
		offlineTaskId = null;
		
		syncProvider.cancelTask(packageTaskId);
		packageTaskId = null;
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent restarts offline polling before its action is handled.
		reload();
		handleIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only a real orientation change resizes tabs and tells the floating menu; other
		// configuration changes are ignored here.
		if(newConfig.orientation != orientation) {
			orientation = newConfig.orientation;
			if(tabBar != null)
				tabBar.updateTabWidths();
			actionMenu.onOrientationChanged();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the fragment of the visible tab; the base implementation is not
		// called.
		Fragment fragment = getFragment(viewPager.getCurrentItem());
        if(fragment != null) {
        	fragment.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Fragment fragment = viewPager == null ? null : getFragment(viewPager.getCurrentItem());
        if(fragment != null) {
        	fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}

	@Override
	public int getLayoutResId() {
		return R.layout.main_activity;
	}

	@Override
	public boolean isHomeEnabled() {
		return false;		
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
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        initSearch(menu);
        return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each title names the option the user would switch to: in ListView the switch item reads
		// as thumbnail; sort by Name offers sort by time, and the reverse.
		if(settings.getViewStyle().equals(ViewStyle.ListView))
			menu.findItem(R.id.menu_switch).setTitle(R.string.menu_thumbnail);
		else
			menu.findItem(R.id.menu_switch).setTitle(R.string.menu_list);

		if(settings.getSortType().equals(SortType.Name))
			menu.findItem(R.id.menu_sort).setTitle(R.string.menu_sort_by_time);
		else if (settings.getSortType().equals(SortType.Time))
			menu.findItem(R.id.menu_sort).setTitle(R.string.menu_sort_by_name);

		// Start with all four items visible, then hide per tab below.
		menu.findItem(R.id.menu_switch).setVisible(true);
		menu.findItem(R.id.menu_sort).setVisible(true);
		menu.findItem(R.id.menu_stop_download).setVisible(true);
		menu.findItem(R.id.menu_setting).setVisible(true);

		if(viewPager != null){
			Fragment fragment = getFragment(viewPager.getCurrentItem());
			if(fragment != null) {
				// On the Offline tab sorting is hidden, and stop-download stays only while an
				// offline transfer runs; every other tab hides stop-download.
				if(fragment instanceof OfflineFragment) {
					menu.findItem(R.id.menu_sort).setVisible(false);
					if(!transferState.isRunning(TransferType.Offline))
						menu.findItem(R.id.menu_stop_download).setVisible(false);
				} 
				else
					menu.findItem(R.id.menu_stop_download).setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = true;
		switch (item.getItemId()) {
		// Change Thumbnails and List
		case R.id.menu_switch:
			
			// Toggle between list and grid; any other stored style is left unchanged.
			ViewStyle value = settings.getViewStyle();			
			if(value.equals(ViewStyle.ListView)) 
				setViewStyle(ViewStyle.GridView);
			else if(value.equals(ViewStyle.GridView))
				setViewStyle(ViewStyle.ListView);

			break;
		// Sort files by Name/Time
		case R.id.menu_sort:
			
			SortType type = settings.getSortType();			
			if(type.equals(SortType.Name)) 
				setSortType(SortType.Time);
			else if (type.equals(SortType.Time)) 
				setSortType(SortType.Name);
			
			break;
		case R.id.menu_stop_download:
			Fragment fragment = viewPager == null ? null : getFragment(viewPager.getCurrentItem());
			if (fragment == null) {
				break;
			}
			
			// Stop-download is handled by the Offline fragment; if it reports not handled, false
			// is returned, while other tabs still report true.
			if (fragment instanceof OfflineFragment) {
				if (!fragment.onOptionsItemSelected(item)) {
					isDone = false;
				}
			}
			break;
		// Open Setting View	
		case R.id.menu_setting:
			AppUtils.openSettings();
			break;
		default:
			isDone = super.onOptionsItemSelected(item);
			break;
		}
		return isDone;
	}

	@Override
	public void onBackPressed() {
		// Back is consumed by the first step that applies: close the floating menu, collapse
		// search, let the current fragment go back, then ask before leaving.
		if(viewPager == null) {
			finish();
			return;
		}
		
		if(actionMenu.isOpened()) {
			actionMenu.close(true);
			return;
		}
		
		if(android.support.v4.view.MenuItemCompat.isActionViewExpanded(searchItem)) {
			android.support.v4.view.MenuItemCompat.collapseActionView(searchItem);
			return;
		}
		
		Fragment fragment = getFragment(viewPager.getCurrentItem());		
		if(fragment != null) 
			if(fragment instanceof MainViewListener)
				if(((MainViewListener) fragment).canGoBack())
					return;
					
		// Leaving asks for confirmation only when login parameters exist and are not remembered;
		// the message depends on which transfers run, e.g. both upload and offline running picks
		// the stop-all text.
		EnterpriseLoginParam param = settings.getLoginParam();
		if(param != null && !param.isRemember()) {
			if(transferState.isRunning(TransferType.Upload) && transferState.isRunning(TransferType.Offline))  {
				showConfirmDialog(
						AppConfig.withShortProductName(getString(R.string.exit_app_busy_title)),
						getString(R.string.exit_app_stop_all_msg),
						getString(R.string.exit), 
						getString(R.string.cancel));					
			} 
			else if(transferState.isRunning(TransferType.Upload)) {
				showConfirmDialog(
						AppConfig.withShortProductName(getString(R.string.exit_app_busy_title)),
						getString(R.string.exit_app_stop_upload_msg),
						getString(R.string.exit), 
						getString(R.string.cancel));				
			} 
			else if(transferState.isRunning(TransferType.Offline)) {
				showConfirmDialog(
						AppConfig.withShortProductName(getString(R.string.exit_app_busy_title)),
						getString(R.string.exit_app_stop_offline_msg),
						getString(R.string.exit), 
						getString(R.string.cancel));				
			}
			else {
				// With nothing running the dialog has no message and its positive button reads
				// sign out.
				showConfirmDialog(
						AppConfig.withShortProductName(getString(R.string.exit_app_normal_title)),
						null,
						getString(R.string.sign_out),
						getString(R.string.cancel));
			}			
		}
		else 
			super.onBackPressed();		
	}

	// Implement WaitingListener.
	@Override
	public boolean isCancelable() {
		// The waiting dialog this activity shows cannot be cancelled by the user.
		return false;
	}
	@Override
	public void onWaitingCancelled() { }
	
	// Implement OfflineUpdateListener.
	@Override
	public String getNoNetworkMessage() {
        // The Wi-Fi-only prompt is used only when on a mobile connection with the Wi-Fi-only
        // setting on; otherwise the general offline prompt.
        boolean mobile = prefs.isMobile();
        boolean wifiOnly = AppPreferences.getInstance().isWifiOnly();
        String str = mobile && wifiOnly ? getString(R.string.wifionly_offline_ask) : getString(R.string.offline_ask);
		return AppConfig.withShortProductName(str);
	}
	@Override
	public boolean isAvailable() {
		return true;
	}
	@Override
	public void onDownload() {
		AppUtils.openSettings();
	}
	@Override
	public void onDismiss() { }

	// Implement OfflineUpdateListener.
	@Override
	public void onOpen() { }
	@Override
	public void onDownload(String url) {
		// Opens the given upgrade URL in whatever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	@Override
	public void onCancel() { }
	
	// Implement PositionCallback.
	@Override
	public void onPositionSelected(int id) {
		// Id 1 matches the ConfirmID that showConfirmDialog sets, so confirming exit stops a
		// running LogService, logs out and closes.
		switch (id) {
		case 1:
	    	if (LogService.isServiceRunning()) {
	    		stopService(new Intent(this, LogService.class));
	    	}
			AppUtils.logout();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPositionCleared(int id) {
		switch (id) {
		default:
			break;
		}
	}
	
	
	// Private Functions
	private void initFields() {
		// Must run before the other init steps and the login check, since they read settings,
		// providers and the handler set here.
		prefs = NetworkHelper.getInstance();
		coreProvider = CoreFacade.getInstance();
		syncProvider = coreProvider.getSyncProvider();
		offlineProvider = coreProvider.getOfflineProvider();
		transferState = TransferManager.getInstance();
		rootFolderId = coreProvider.getApiVersion();
		handler = new Handler();
		online = prefs.isNetworkAvailable(true);		
		orientation = getResources().getConfiguration().orientation;
		tabs = new ArrayList();
		settings = AppPreferences.getInstance();
		viewStyle = settings.getViewStyle();
		
		// Any screen_type string other than exactly phone is treated as a tablet; this check is
		// case-sensitive, unlike the one in initSwipeRefresh.
		if(!getString(R.string.screen_type).equals("phone")) {
			isTablet = true;
		}
	}
	
	private void initRootDir() {
		SafeSyncLog.logInfo("MainActivity", "initRootDir...");	  
		// Show waiting dialog
		CancelableWaitingDialogFragment waitingDlg = new CancelableWaitingDialogFragment();
		FragmentUtils.showFragment(fragmentManager, waitingDlg, "ActivityWaitingDlgFragment");
		// Page 1 of the root folder is checked in the cache, and the listing shows progress only
		// on a cache miss.
		boolean isInCache = syncProvider.isPageCached(rootFolderId, 1);
		SafeSyncLog.logDebug("MainActivity", String.format("initRootDir isInCache(%s)", String.valueOf(isInCache)));
		refreshRootFolder(!isInCache, new RootDirCallback(this));
	}
	
	private void initSwipeRefresh() {
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Tablets get the large refresh spinner, phones the default size.
		if(!getString(R.string.screen_type).equalsIgnoreCase("phone")) {
			swipeContainer.setSize(SwipeRefreshLayout.LARGE);
		} 
		else {
			swipeContainer.setSize(SwipeRefreshLayout.DEFAULT);
		}
		
		swipeContainer.setColorSchemeResources(				
				R.color.holo_blue_bright,
				R.color.holo_orange_light,
        		R.color.holo_green_light,
        		R.color.holo_red_light);
		
		swipeContainer.setOnRefreshListener(this);
	}
	
	final void initTabs() {
		// The adapter reads the tabs list, so loadNodes must have filled it before this call.
		MainPagerAdapter adapter = new MainPagerAdapter(this, fragmentManager, tabs);
		tabBar = (MainTabBar) findViewById(R.id.main_tab_bar);
		viewPager = (MainViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setRefreshLayout(swipeContainer);
        tabBar.setViewPager(viewPager, adapter, !isTablet);
        tabBar.setOnPageChangeListener(new TabPageChangeListener(this));
		tabBar.setCustomTabColorizer(new MainTabColorProvider(this));		
		// The retained page count equals the tab count, e.g. 2 for Folder and Offline, keeping
		// both pages alive for lookup by tag.
		viewPager.setOffscreenPageLimit(tabs.size());
		viewPager.setCurrentItem(0);
		
		// Remaining startup work is posted 100 ms later on the handler rather than run inline.
		handler.postDelayed(new MainStartupRunnable(this), 100L);
	}
	
	private void initActionMenu() {
		actionMenu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);
		actionMenu.setMenuEventListener(new MainFloatingMenuListener(this));			
		// The floating menu starts hidden, without animation.
		actionMenu.hideMenu(false);
	}
	    
	private void initUploadProgress() {
		uploadProgress = (UploadProgressbarLayout) findViewById(R.id.upload_progressbar_layout);
		uploadProgress.setOnClickListener(new MainUploadClickListener(this));
		uploadProgress.setOnEventListener(new MainUploadProgressListener(this));
	}
		
	private void initBlockLayout() {
		blockLayout = (MainBlockLayout) findViewById(R.id.main_block_layout);
		blockLayout.setOnEventListener(new MainBlockListener(this));
	}
		
	private void initSearch(Menu menu) {		
		optionsMenu = menu;
		searchItem = menu.findItem(R.id.menu_search);	
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// The search action view is an AppSearchView configured with this activity's own
		// searchable info, so search intents come back here.
		AppSearchView searchView = (AppSearchView) android.support.v4.view.MenuItemCompat.getActionView(searchItem);
		// The current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchItem, new MainSearchMenuListener(this));
	}
	
	final Fragment getFragment(int idx) {
		// Tags come from AppUtils.getSwitcherTag(idx); the result is null when that page's
		// fragment is not in the fragment manager.
		String tag = AppUtils.getSwitcherTag(idx);
        return fragmentManager.findFragmentByTag(tag);
	}
	
    final void forEachFragment(Class clazz, PageSelectListener listener) {
    	// Walks every tab index and calls the listener with the index and fragment for each
    	// existing fragment that is an instance of clazz; with a null listener nothing happens.
    	for(int i = 0; i < tabs.size(); i++) {    		
			Fragment fragment = getFragment(i);
			if(fragment != null)
				if(clazz.isInstance(fragment))
					if(listener != null)
						listener.onPageSelected(i, fragment);
		}    	
    }
	
    final void showNoNetworkDialog() {
		NoNetworkDialogFragment dialog = new NoNetworkDialogFragment();
		FragmentUtils.showFragment(fragmentManager, dialog, "NoNetworkDlgFragment");
    }
    
	final void loadNodes(HumyoPage folderList) {
		// A null or empty page leaves the current tabs untouched.
		if(folderList == null )
			return;
		
		if(folderList.getNodes().size() > 0) 
		{
			// The page's search id becomes the shared cache directory.
			HumyoConstant.cacheDirectory = folderList.getSearchId();
			
			tabs.clear();
			ArrayList subfrag = new ArrayList();
			for(HumyoNode node : folderList.getNodes()) {
				if(!node.isTeamFolder()) {
					// Each non-team node sets the shared log directory to its URI plus Share and a
					// separator, so the last such node wins.
					HumyoConstant.logDirectory = node.getUri() + "Share" + File.separator;					
					subfrag.add(new FragmentInfo(node.getUri(), getString(R.string.personal_folder), OnlineFragment.class, null));					
				} 
				else {
					subfrag.add(new FragmentInfo(node.getUri(),	getString(R.string.team_folder), TeamFolderFragment.class, null));
				}
			}
			// A non-empty page always yields exactly two tabs: Folder at index 0 holding one
			// sub-entry per node, e.g. one personal and one team node give two, and Offline at
			// index 1.
			tabs.add(new PageInfo(new FragmentInfo(rootFolderId, getString(R.string.tab_folder), FolderFragment.class, subfrag), R.drawable.tab_folder));
			tabs.add(new PageInfo(new FragmentInfo(HumyoConstant.storageDirectory, getString(R.string.tab_offline), OfflineFragment.class, null), R.drawable.tab_offline));
		}
	}
	
	private void setViewStyle(final ViewStyle style) {
		// The new style is stored, recorded for onResume's comparison, then pushed to every
		// MainViewListener tab.
		settings.setViewStyle(style);
		viewStyle = style;
		forEachFragment(MainViewListener.class, new MainFragmentShowCallback(this));
	}
	
	private void setSortType(final SortType type) {
		settings.setSortType(type);
		forEachFragment(MainViewListener.class, new MainFragmentScrollCallback(this));
	}

	private void refreshRootFolder(boolean showProgress, StatusDispatcher callback) {
		// Cancelling the earlier listing first means only the newest root request reports back.
		syncProvider.cancelTask(rootSyncTaskId);
		// Lists page 1 of the root folder by name, descending, with 300-size thumbnails; results
		// reach the callback through the handler.
		rootSyncTaskId = syncProvider.listDir(
												rootFolderId,
												1,
												SortType.Name,
												SortDirection.Descending,
												ThumbSize.Size_300,
												showProgress,
												handler,
												callback);
	}
	
	final void handleIntent(Intent intent) {
		// Intents without extras or without an action are ignored.
		if(intent == null)
			return;
		
		if(intent.getExtras() == null)
			return;
		
		String action = intent.getAction();
		if(action == null)
			return;
		
		// Offline transfer broadcasts go to every tab fragment that implements TransferCallback.
		if(action.equals(TransferManager.offlineAction)) {
			forEachFragment(TransferCallback.class, new MainOfflineIntentCallback(this, intent));		
		} 
		else if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)) {	
			// Sharing into the app needs a connection; offline only shows a short toast.
			if (!online) {
				AppUtils.showToastById(this, R.string.can_not_do_action, Toast.LENGTH_SHORT);
			} 
			else {
				ArrayList uris = new ArrayList();				
				// ACTION_SEND carries one stream URI and ACTION_SEND_MULTIPLE a list; null streams
				// are skipped, and an empty result is not forwarded to ListCallback fragments.
				if (action.equals(Intent.ACTION_SEND)) {
					Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (uri != null) {
						uris.add(uri);
					}
				} 
				else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
					ArrayList list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					if (list != null) {
						uris.addAll(list);
					}
				}
				
				if (!uris.isEmpty()) {
					forEachFragment(ListCallback.class, new TabSelectListener(this, uris));
				}
			}
		}
	}
	
	private void startTutorial() {
		 Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
		 // Tutorial starts in a new task, clears activities above it and skips the transition
		 // animation.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 startActivity(intent);
	}		
	
	private void startPackageSync() {
		// The version check runs only in beta builds, and cancels any earlier check first.
		if(AppConfig.betaBuild) {
			syncProvider.cancelTask(packageTaskId);
			packageTaskId = syncProvider.checkMobileVersion(
												MainActivity.this.getPackageName(),
												AppUtils.getAppVersionCode(),
												handler,
												packageListener,
												true);
		}
	}
	
	private void showConfirmDialog(String title, String message, String positiveButton, String negativeButton) {
    	Bundle argument = new Bundle();
    	// ConfirmID 1 ties the dialog to the id-1 branch of onPositionSelected; a null message is
    	// stored as given.
    	argument.putInt("ConfirmID", 1);
    	argument.putString("Title", title);
    	argument.putString("Message", message);
    	argument.putString("PositiveBtn", positiveButton);
    	argument.putString("NegativeBtn", negativeButton);
    	ConfirmDialogFragment fragment = new ConfirmDialogFragment();
    	fragment.setArguments(argument);
    	FragmentUtils.showFragment(fragmentManager, fragment, "ActivityConfirmFragment");
	}
}
