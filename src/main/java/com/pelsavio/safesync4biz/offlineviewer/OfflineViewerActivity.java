/*
 * Hosts a swipeable pager over a list of offline file records, taken from OfflineViewerData by the
 * view type in the launching intent and starting at the intent's position. The activity owns one
 * ViewerImageLoader that every page fetches through getOfflineViewer, so the loader has to exist
 * before the pager is set up. Page swipes, orientation changes and deletions all go through
 * updateTitle and updateFileName, which keep the action bar counter and the file name label in
 * step with the current page. The list object is the same one stored in OfflineViewerData and held
 * by the pager adapter, so a removal in refresh is seen by both.
 */
package com.pelsavio.safesync4biz.offlineviewer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.callback.OfflineView;
import com.pelsavio.safesync4biz.offlineviewer.OfflineViewerData.ViewType;
import com.pelsavio.safesync4biz.util.SafeSyncLog;
import com.pelsavio.safesync4biz.widget.ViewerName;

import java.util.ArrayList;

public class OfflineViewerActivity extends BaseActivity implements OfflineView {

    private ViewerImageLoader viewerLoader = null;
    private ViewerPagerAdapter pagerAdapter = null;
    private ViewPager viewPager = null;
    private ViewerName viewerName = null;
    /**
     * The same list instance that is stored in OfflineViewerData and handed to the pager adapter;
     * it is never copied here.
     */
    private ArrayList viewerInfos = null;
    /**
     * The last orientation seen. It stays -1 until onCreate reads the current value, and
     * onConfigurationChanged compares against it to ignore changes that keep the orientation.
     */
    private int orientation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewType viewType = (ViewType)getIntent().getSerializableExtra("VIEW_TYPE");
        // Defaults to page 0 when the extra is absent.
        int position = getIntent().getIntExtra("VIEW_INFO_POSITION", 0);
        SafeSyncLog.logDebug("OfflineViewerActivity", String.format("onCreate viewType(%s), position(%d)", viewType, position));
        if(viewType == null) {
            SafeSyncLog.logError("OfflineViewerActivity", "view type is null!");
            finish();
            return;
        }
        viewerInfos = OfflineViewerData.getViewerInfos(viewType);
        if(viewerInfos == null || viewerInfos.size() == 0) {
            SafeSyncLog.logError("OfflineViewerActivity", "file info datas is null or empty!");
            finish();
            return;
        }

        actionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.viewer_actionbar_color));
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.viewer_toolbar_fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.viewer_toolbar_fade_out);
        actionBar.setToggleAnimations(fadeIn, fadeOut);

        orientation = getResources().getConfiguration().orientation;

        // The loader is built before the screen size is set and before setupPager, because each
        // page's fragment takes this loader from getOfflineViewer when that fragment is created.
        viewerLoader = new ViewerImageLoader();
        viewerLoader.clearCache();

        viewerName = (ViewerName)findViewById(R.id.viewer_name);
        onWaitingCancelled();

        // The title, the name and the pager all start from the same position. viewerName has
        // already been bound above, because updateFileName writes into it.
        updateTitle(position);
        updateFileName(position);
        setupPager(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is paused while the activity is not in the foreground and unpaused on return.
        viewerLoader.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewerLoader.setPaused(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the loader is not created when onCreate finished early
        if(viewerLoader != null) {
            viewerLoader.clearCache();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an actual orientation flip matters here. Cached images were scaled for the old
        // screen size, so the cache is dropped and the new width and height reach the loader
        // before the superclass call. The label is then refreshed for the current page.
        if(newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            viewerLoader.clearCache();
            onWaitingCancelled();
            updateFileName(viewPager.getCurrentItem());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_offline_item, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.offline_item_update);
        // The update entry from the shared menu resource is always hidden in this viewer, so
        // remove is the only one of the two routed items the user can pick.
        item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        switch(itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.offline_item_update:
            case R.id.offline_item_remove:
                // Both ids go to the fragment of the current page, which acts only on remove.
                dispatchMenuAction(itemId);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.offline_viewer_activity;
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
    public ViewerImageLoader getOfflineViewer() {
        return viewerLoader;
    }

    // shows or hides the toolbar and the file name
    @Override
    public void onNetworkChanged() {
        if(actionBar.getVisibility() == android.view.View.VISIBLE) {
            actionBar.setVisibility(android.view.View.GONE);
        }
        else {
            actionBar.setVisibility(android.view.View.VISIBLE);
        }
        if(viewerName.getVisibility() == android.view.View.VISIBLE) {
            viewerName.setVisibility(viewerName.GONE);
        }
        else {
            viewerName.setVisibility(viewerName.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        // This runs after a page's record has been deleted. When only one record is left, the
        // viewer closes instead of showing an empty pager.
        if(viewerInfos.size() == 1) {
            finish();
        }
        else {
            // The position stays at the same index unless the last page was deleted. For example,
            // with 3 records and page 2 shown, curPos becomes 1 while index 2 is removed. Deleting
            // page 0 of 3 keeps curPos at 0, which now points at the former page 1.
            int curPos = viewPager.getCurrentItem();
            if(curPos == viewerInfos.size()-1) {
                --curPos;
            }
            // The removal uses the pager's current index, so it must happen before setCurrentItem
            // moves the pager. notifyDataSetChanged then rebuilds the pages through the adapter's
            // getItemPosition.
            viewerInfos.remove(viewPager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
            updateTitle(curPos);
            updateFileName(curPos);

            viewPager.setCurrentItem(curPos);
        }
    }

    final void updateTitle(final int pos) {
        // The title string gets a one-based page number and the list size; for example, position 0
        // of 5 records passes the arguments 1 and 5.
        String title = getString(R.string.viewer_title, (pos + 1), viewerInfos.size());
        getSupportActionBar().setTitle(title);
    }

    final void updateFileName(final int pos) {
        // The list is untyped, so this cast assumes every entry is an OfflineFileRecord.
        OfflineFileRecord viewerInfo = (OfflineFileRecord)viewerInfos.get(pos);
        String name = FileUtils.getFileName(viewerInfo.getLocalPath(), false);
        name = FileUtils.stripSboxSuffix(name);
        viewerName.setText(name);
    }

    private void setupPager(final int pos) {
        pagerAdapter = new ViewerPagerAdapter(this, fragmentManager, viewerInfos);
        viewPager = (ViewPager)findViewById(R.id.viewer_pager);
        viewPager.setAdapter(pagerAdapter);
        // Two pages on each side of the current one stay alive, so nearby images remain loaded
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewerPageListener(this));
        viewPager.setCurrentItem(pos);
    }

    // passes the screen size to the loader
    private void onWaitingCancelled() {
        WindowManager winMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        winMgr.getDefaultDisplay().getMetrics(metrics);
        // This is the pixel size of the default display in its current orientation, which is why
        // an orientation flip calls this method again.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        viewerLoader.setSize(width, height);
    }

    private Fragment getFragmentAt(final int pos) {
        // On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
        // that position if there is one; otherwise it creates one through getItem.
        Fragment fragment = (Fragment)pagerAdapter.instantiateItem(viewPager, pos);
        return fragment;
    }

    private void dispatchMenuAction(int action) {
        // A menu action belongs to the page on screen, which is found through the pager's current
        // item.
        Fragment fragment = getFragmentAt(viewPager.getCurrentItem());
        if(fragment != null) {
            ((ViewerFragment)fragment).onMenuAction(action);
        }
    }
}
