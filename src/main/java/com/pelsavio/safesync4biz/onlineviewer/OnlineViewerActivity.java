/*
 * Shows a swipeable set of remote files, one page per node, taken from the list the registry holds
 * under the intent's view type and starting at the intent's position. The activity owns the loader
 * that pages render through, pauses and resumes it with the lifecycle, and keeps it sized to the
 * screen. It also keeps a network flag that the connectivity receiver updates. Page changes
 * refresh the title, name and menu, and menu commands and retries are forwarded to page fragments.
 * Deleting the current node shrinks the shared list and rebuilds the pager.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.NoNetworkDialogFragment;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateListener;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;
import com.pelsavio.safesync4biz.callback.OnlineView;
import com.pelsavio.safesync4biz.widget.ViewerName;

import java.util.ArrayList;

public class OnlineViewerActivity
        extends BaseActivity implements OnlineView, OfflineUpdateListener {
    /**
     * Pages fetch content through this loader; it is created in onCreate and stays null if
     * onCreate finishes early.
     */
    private OnlineViewerLoader screenManager = null;
    private ViewerPagerAdapter pagerAdapter = null;
    private ViewPager viewPager = null;
    private ViewerName viewerName = null;
    NetworkHelper networkStatus = null;
    /**
     * This is the same list object the registry stores, and it is shared with the pager adapter,
     * so reloadPage's removal affects all three.
     */
    private ArrayList viewerNodes = null;
    /**
     * Last seen orientation, so configuration changes without a rotation skip the cache reset.
     */
    private int orientation = -1;

    /**
     * Last known availability; the receiver compares each broadcast result with it and acts only
     * on a change.
     */
    boolean networkAvailable = false;

    private final BroadcastReceiver connectivityReceiver =
            new ConnectivityReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String viewType =
                getIntent().getStringExtra("VIEW_TYPE");
        int nodePosition =
                getIntent().getIntExtra("VIEW_NODE_POSITION", 0);
        SafeSyncLog.logDebug("OnlineViewerActivity", String.format("onCreate viewType(%s), position(%d)",
                viewType, nodePosition));
        // Without a view type or a non-empty node list there is nothing to page through, so the
        // activity closes before registering the receiver or creating the loader.
        if (viewType == null) {
            SafeSyncLog.logError("OnlineViewerActivity", "view type is null!");
            finish();
            return;
        }

        viewerNodes = ViewerNodeRegistry.getNodes(viewType);
        if (viewerNodes == null || viewerNodes.size() == 0) {
            SafeSyncLog.logError("OnlineViewerActivity", "node datas is null or empty!");
            finish();
            return;
        }

        actionBar.setBackgroundColor(
                ContextCompat.getColor(this, R.color.viewer_actionbar_color));
        actionBar.setToggleAnimations(
                AnimationUtils.loadAnimation(this, R.anim.viewer_toolbar_fade_in),
                AnimationUtils.loadAnimation(this, R.anim.viewer_toolbar_fade_out));

        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        networkStatus = NetworkHelper.getInstance();
        orientation = getResources().getConfiguration().orientation;
        // The baseline is taken here, so the receiver reacts only to later changes in
        // availability.
        networkAvailable = networkStatus.isNetworkAvailable(true);

        // The loader must exist before updateDisplayMetrics, which hands it the screen size, and
        // before setupPager, whose fragments can reach it through getOnlineViewer.
        screenManager = new OnlineViewerLoader();
        screenManager.clearCache();
        viewerName = (ViewerName) findViewById(R.id.viewer_name);

        updateDisplayMetrics();
        updateTitle(nodePosition);
        updateViewerName(nodePosition);
        setupPager(nodePosition);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        screenManager.setPaused(false);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The loader is paused while the activity is not in the foreground and resumed in
        // onResume.
        screenManager.setPaused(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate may have finished early, before the loader was created
        if (screenManager != null) {
            screenManager.clearCache();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which is the case when onCreate finished early.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a rotation changes the pixel size, so only then is cached content dropped and the
        // loader resized; other configuration changes keep the cache.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            screenManager.clearCache();
            updateDisplayMetrics();
            updateViewerName(viewPager.getCurrentItem());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_online_item, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each visibility flag follows one capability of the current node; PageChangeListener
        // invalidates the menu on every page change, so this runs again for the new node.
        HumyoNode node = (HumyoNode) viewerNodes.get(
                viewPager.getCurrentItem());

        if (!isShareLinkAllowed(node)) {
            menu.findItem(R.id.online_get_share).setVisible(false);
        } else {
            menu.findItem(R.id.online_get_share).setVisible(true);
        }
        if (!isShared(node)) {
            menu.findItem(R.id.share_stop_link).setVisible(false);
        } else {
            menu.findItem(R.id.share_stop_link).setVisible(true);
        }

        if (!isDownloadable(node)) {
            menu.findItem(R.id.online_save_offline).setVisible(false);
        } else {
            menu.findItem(R.id.online_save_offline).setVisible(true);
        }

        // When AppUtils.downloadFile reports true, save-offline is hidden even for a downloadable
        // node and remove-offline is shown instead; this block must stay after the downloadable
        // check to override it.
        if (!AppUtils.downloadFile(node)) {
            menu.findItem(R.id.online_remove_offline).setVisible(false);
        } else {
            menu.findItem(R.id.online_save_offline).setVisible(false);
            menu.findItem(R.id.online_remove_offline).setVisible(true);
        }

        if (!isRenamable(node)) {
            menu.findItem(R.id.online_rename).setVisible(false);
        } else {
            menu.findItem(R.id.online_rename).setVisible(true);
        }

        if (!isErasable(node)) {
            menu.findItem(R.id.online_delete).setVisible(false);
        } else {
            menu.findItem(R.id.online_delete).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = true;
        int id = item.getItemId();

        switch (id) {
        case android.R.id.home:
            finish();
            break;
        case R.id.online_get_share:
        case R.id.share_stop_link:
        case R.id.online_save_offline:
        case R.id.online_remove_offline:
        case R.id.online_rename:
        case R.id.online_delete:
            // These six commands act on the shown file, so they go to the current page's fragment.
            dispatchMenuAction(id);
            break;
        default:
            bHandled = super.onOptionsItemSelected(item);
        }

        return bHandled;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.online_viewer_activity;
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
    public OnlineViewerLoader getOnlineViewer() {
        return screenManager;
    }

    @Override
    public void onSelectionChanged() {
        // Each tap toggles the action bar and the name strip, each flipped from its own current
        // visibility.
        if (actionBar.getVisibility() == View.VISIBLE) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (viewerName.getVisibility() == View.VISIBLE) {
            viewerName.setVisibility(View.GONE);
        } else {
            viewerName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        updateViewerName(viewPager.getCurrentItem());
    }

    @Override
    public void reloadPage() {
        // Deleting the only node leaves nothing to show, so the viewer closes.
        if (viewerNodes.size() == 1) {
            finish();
        } else {
            // The position is fixed before removal. With 3 nodes and the last one (index 2)
            // current, the position becomes 1, index 2 is removed, and page 1 of 2 is shown. For a
            // middle page the index stays and the next node slides into it.
            int position = viewPager.getCurrentItem();
            if (position == viewerNodes.size() - 1) {
                --position;
            }
            viewerNodes.remove(viewPager.getCurrentItem());
            // The adapter then rebuilds its pages from the shortened list.
            pagerAdapter.notifyDataSetChanged();
            updateTitle(position);
            updateViewerName(position);
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public String getNoNetworkMessage() {
        boolean isMobile = networkStatus.isMobile();
        AppPreferences pref = AppPreferences.getInstance();
        boolean wifiOnly = pref.isWifiOnly();
        // The wifi-only prompt applies only when the device is on mobile data and the Wi-Fi-only
        // preference is set; otherwise the general offline prompt is returned.
        if (isMobile && wifiOnly) {
            return AppConfig.withShortProductName(
                    getString(R.string.wifionly_offline_ask));
        } else {
            return AppConfig.withShortProductName(
                    getString(R.string.offline_ask));
        }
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
    public void onOpen() {
    }

    @Override
    public void onDismiss() {
    }

    /**
     * The receiver calls this on network loss; the dialog is shown under the same tag the receiver
     * later removes it by.
     */
    final void onWaitingCancelled() {
        NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
        FragmentUtils.showFragment(fragmentManager,
                fragment, "NoNetworkDlgFragment");
    }

    /**
     * The title is 1-based: position 0 of 5 nodes passes 1 and 5 to the viewer_title string.
     */
    void updateTitle(int nodePosition) {
        getSupportActionBar().setTitle(getString(R.string.viewer_title,
                nodePosition + 1, viewerNodes.size()));
    }

    void updateViewerName(int nodePosition) {
        HumyoNode node = (HumyoNode) viewerNodes.get(nodePosition);
        viewerName.setText(FileUtils.stripSboxSuffix(node.getFullName()));
    }

    private void setupPager(int nodePosition) {
        pagerAdapter = new ViewerPagerAdapter(
                this, fragmentManager, viewerNodes);

        viewPager = (ViewPager) findViewById(R.id.viewer_pager);
        viewPager.setAdapter(pagerAdapter);
        // Keeping two pages on each side matches the range applyToNearbyFragments visits.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // The current item is set after the adapter is attached, so the start position already
        // exists.
        viewPager.setCurrentItem(nodePosition);
    }

    private void updateDisplayMetrics() {
        WindowManager wm = (WindowManager) getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        screenManager.setSize(width, height);
    }

    private Fragment getFragment(int position) {
        // instantiateItem returns the fragment the adapter already holds for that position, or
        // creates one through getItem.
        return (Fragment) pagerAdapter.instantiateItem(viewPager, position);
    }

    // current page first, then up to two pages on each side of it
    void applyToNearbyFragments(FragmentAction action) {
        Fragment fragment2 = getFragment(viewPager.getCurrentItem());
        // isAdded skips fragments that are not attached yet, so the action reaches only live
        // pages.
        if (fragment2 != null && fragment2.isAdded()) {
            action.apply((OnlineViewerFragment) fragment2);
        }
        // For example, with current page 0 of 5, the left loop stops at -1 at once and the right
        // loop visits pages 1 and 2.
        for (int i = 1; i <= 2; i++) {
            int pos = viewPager.getCurrentItem() - i;
            if (pos < 0) {
                break;
            }
            fragment2 = getFragment(pos);
            if (fragment2 != null && fragment2.isAdded()) {
                action.apply((OnlineViewerFragment) fragment2);
            }
        }

        for (int i = 1; i <= 2; i++) {
            int pos = viewPager.getCurrentItem() + i;
            if (pos > viewerNodes.size()-1) {
                break;
            }
            fragment2 = getFragment(pos);
            if (fragment2 != null && fragment2.isAdded()) {
                action.apply((OnlineViewerFragment) fragment2);
            }
        }
    }

    private void dispatchMenuAction(int actionId) {
        Fragment fragment =
                getFragment(viewPager.getCurrentItem());
        // Menu commands are handled by the page fragment that shows the node.
        if (fragment != null) {
            ((OnlineViewerFragment) fragment).handleMenuAction(actionId);
        }
    }

    private boolean isShareLinkAllowed(HumyoNode node) {
        return AppPreferences.getInstance().isBlockShareLink()
                && node.canGetShareLink();
    }

    private boolean isDownloadable(HumyoNode node) {
        return node.canDownload();
    }

    private boolean isShared(HumyoNode node) {
        return node.isShared();
    }

    private boolean isRenamable(HumyoNode node) {
        return node.canReName();
    }

    private boolean isErasable(HumyoNode node) {
        return node.canErase();
    }
}
