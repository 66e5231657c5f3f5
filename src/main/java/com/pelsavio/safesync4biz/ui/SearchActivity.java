/*
 * Hosts the search results screen. onCreate creates one SearchFragment in R.id.search_frame and
 * passes the SearchManager.QUERY extra to it as its SearchKey argument. Later search intents that
 * arrive through onNewIntent reset that fragment and start a search for the new key. The menu
 * toggles the view style and sort type stored in AppPreferences and then notifies the same
 * fragment, which getSearchFragment looks up by its container id on every call. The connectivity
 * receiver is registered only between onResume and onPause, and the no-network dialog is answered
 * through OfflineUpdateListener.
 */
package com.pelsavio.safesync4biz.ui;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.callback.SearchCallback;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.NoNetworkDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateListener;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.online.SearchFragment;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppSearchView;

/**
 * The searchable activity. It hosts one SearchFragment in R.id.search_frame, started with the
 * query of the search intent; its own search view starts a new search in place.
 */
public class SearchActivity extends BaseActivity implements SearchCallback, OfflineUpdateListener {

    /**
     * The network state helper; online is read from it in onCreate and again in each onResume.
     */
    NetworkHelper prefs = null;
    private AppPreferences displayPrefs = null;
    /**
     * Package-private, so the helper classes built with this activity can see it.
     */
    boolean online = false;

    /**
     * Stays null until onCreateOptionsMenu runs.
     */
    Menu optionsMenu = null;
    private MenuItem searchItem = null;
    /**
     * The search key; SearchQueryListener sets it before each new search.
     */
    String query = null;

    /**
     * Each helper is built once per instance, so the object unregistered in onPause is the same
     * one registered in onResume.
     */
    private final BroadcastReceiver connectivityReceiver = new SearchNetworkReceiver(this);
    private final TransferListener transferListener = new SearchTransferListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = NetworkHelper.getInstance();
        displayPrefs = AppPreferences.getInstance();
        online = prefs.isNetworkAvailable(true);
        setTransferListener(transferListener);
        getSupportActionBar().setTitle(R.string.search_title);

        // Null when the intent carries no query; the SearchKey entry is still put into the
        // arguments.
        query = getIntent().getStringExtra(SearchManager.QUERY);
        Bundle argument = new Bundle();
        argument.putString("SearchKey", query);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(argument);
        // commit is asynchronous, so getSearchFragment can return null until the transaction has
        // run.
        fragmentManager.beginTransaction().add(R.id.search_frame, fragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls see this search intent instead of the launch one.
        setIntent(intent);
        String key = intent.getStringExtra(SearchManager.QUERY);
        // A search intent without a key keeps the current results.
        if (key != null && key.length() > 0) {
            query = key;
            // The reset comes before the new search, so the old results are cleared first; both
            // steps are skipped while no fragment is attached.
            resetSearch();
            startSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes while paused are missed by the receiver, so the state is read again.
        online = prefs.isNetworkAvailable(true);
        // The filter covers only connectivity changes, so the receiver hears nothing else.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged here.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The main screen's menu resource is reused; onPrepareOptionsMenu hides the stop-download
        // item.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        optionsMenu = menu;
        searchItem = menu.findItem(R.id.menu_search);
        // The cast assumes menu_main declares an AppSearchView as the action view of the search
        // item.
        AppSearchView searchView = (AppSearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        // Expanding and collapsing the search view are reported to SearchMenuVisibilityListener.
        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchMenuVisibilityListener(this));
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

        // A sort type other than Name or Time keeps the inflated title.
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
        SearchFragment fragment = getSearchFragment();

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leaves a folder of the results first, and the screen only at the top.
                if (fragment == null || !fragment.cancelImageTask()) {
                    finish();
                }
                break;
            case R.id.menu_switch:
                // Only ListView and GridView are toggled. The new style is saved first, and then
                // the fragment's startUploadScan is called.
                ViewStyle viewStyle = displayPrefs.getViewStyle();
                if (viewStyle.equals(ViewStyle.ListView)) {
                    displayPrefs.setViewStyle(ViewStyle.GridView);
                } else if (viewStyle.equals(ViewStyle.GridView)) {
                    displayPrefs.setViewStyle(ViewStyle.ListView);
                }
                if (fragment != null) {
                    fragment.startUploadScan();
                }
                break;
            case R.id.menu_sort:
                // The new order is saved before the fragment's shareNextUri is called; a type
                // other than Name or Time is left as it is.
                SortType sortType = displayPrefs.getSortType();
                if (sortType.equals(SortType.Name)) {
                    displayPrefs.setSortType(SortType.Time);
                } else if (sortType.equals(SortType.Time)) {
                    displayPrefs.setSortType(SortType.Name);
                }
                if (fragment != null) {
                    fragment.shareNextUri();
                }
                break;
            case R.id.menu_setting:
                AppUtils.openSettings();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search, then leaves a folder of the results.
        if (searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem)) {
            MenuItemCompat.collapseActionView(searchItem);
        } else {
            SearchFragment fragment = getSearchFragment();
            if (fragment == null || !fragment.cancelImageTask()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Clears the shown results and the key of the fragment.
     */
    final void resetSearch() {
        // Does nothing while no fragment is attached.
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.takePhoto();
        }
    }

    /**
     * Searches for query.
     */
    final void startSearch() {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.checkUploadSizeSimple(query);
        }
    }

    final void showNoNetworkDialog() {
        NoNetworkDialogFragment dialog = new NoNetworkDialogFragment();
        FragmentUtils.showFragment(fragmentManager, dialog, "NoNetworkDlgFragment");
    }

    private SearchFragment getSearchFragment() {
        // The cast assumes that only a SearchFragment is ever placed in search_frame.
        Fragment fragment = fragmentManager.findFragmentById(R.id.search_frame);
        return (SearchFragment) fragment;
    }

    // Implement SearchCallback.
    @Override
    public AppActionBar getAppActionBar() {
        // actionBar is the field inherited from BaseActivity.
        return actionBar;
    }

    @Override
    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBack() {
        // The results of a search are listed: the search view closes so they can be seen.
        handleMenuItem(searchItem);
    }

    // Implement OfflineUpdateListener (the no-network dialog).
    @Override
    public String getNoNetworkMessage() {
        boolean mobile = prefs.isMobile();
        boolean wifiOnly = displayPrefs.isWifiOnly();
        // Example: on mobile data with Wi-Fi-only switched on, the Wi-Fi-only prompt is chosen; on
        // Wi-Fi, or on mobile with the setting off, the general offline prompt is chosen.
        String str = mobile && wifiOnly ? getString(R.string.wifionly_offline_ask) : getString(R.string.offline_ask);
        // The chosen string is passed through AppConfig.withShortProductName before it is shown.
        return AppConfig.withShortProductName(str);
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

    @Override
    public int getLayoutResId() {
        return R.layout.search_activity;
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
        // Returns true here, while PermissionActivity and SplashActivity return false.
        return true;
    }
}
