package com.pelsavio.safesync4biz.online;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.ContactDispatcher;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.SyncProvider.SortDirection;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.provider.SyncProvider.ThumbSize;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.callback.SearchCallback;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.ui.SubSearchActivity;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;
import com.pelsavio.safesync4biz.widget.AppActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

/**
 * Search results page. It runs a name search for mSearchKey and lists the hits; tapping a folder
 * opens it in SubSearchActivity instead of navigating in place. The host activity must implement
 * SearchCallback.
 */
public class SearchFragment extends OnlineBaseFragment implements ItemActionListener {

	/**
     * The callback of parent activity.
     */
	SearchCallback mCallback = null;

	/**
     * The action bar of each online pages.
     */
	private AppActionBar mActionBar = null;
	
    /**
     * The keyword the user intends to search.
     */
	private String mSearchKey = null;
    
    /*-----------------------------------------------------------------------
     * Record the current screen orientation status.
     *-----------------------------------------------------------------------*/
    private int mOrientation = -1;
    
    /*------------------------------------------------------------------------
     * Inherit from class: OnlineBaseFragment, override these functions.
     *------------------------------------------------------------------------*/
	@Override
	protected Toolbar createToolbar() {
		return null;
	}
	
	@Override
	protected String getEmptyText() {
		return getString(R.string.search_blank_msg);
	}
	
	@Override
	protected boolean isStyleConfigurable() {
		return true;
	}
	
	@Override
	protected BaseViewAdapter createAdapter(ViewStyle vs) {
		// The adapter shares extraItems with the base class, so sorting or clearing that list
		// changes what is shown after notifyDataChanged.
		return new OnlineViewAdapter(vs, extraItems, this);
	}
	
	@Override
	protected ArrayList<View> createItemViews() {
		ArrayList<View> items = new ArrayList<View>();
		// mActionBar is null until onAttach has run; the list is empty then.
		if (mActionBar != null) {
			items.add(mActionBar);	// Action bar
		}
		return items;
	}
	
	@Override
	protected boolean shouldSyncScroll() {
		return false;
	}
	
	@Override
	protected SwipeRefreshLayout getSwipeRefreshLayout() {
		// Do not need the swipe refresh layout in search page.
		return null;
	}
	
	@Override
	protected void setRefreshing(boolean refreshing) {
		// Do nothing.
	}
	
	@Override
	protected void setLoading(boolean loading) {
		// Do nothing.
	}
	
	@Override
	public boolean isOverlayMode() {
		// SearchFragment is not in edit mode.
		return false;
	}
	
	@Override
	protected boolean isSwipeEnabled() {
		return false;
	}
	
	@Override
	protected String getFolderTitle() {
		return getString(R.string.search_title);
	}
	
    /**
     * Only the title is forwarded; the stack is ignored, so takePhoto can pass null. mCallback is
     * set in onAttach, so this needs the fragment attached.
     */
    @Override
    public void onNavigationChanged(String title, Stack stack) {
    	// Update the title in the navigation bar.
    	mCallback.setTitle(title);
    }
	
    /*------------------------------------------------------------------------
     * Method fragment life cycle, override these functions.
     *------------------------------------------------------------------------*/
    @Override
	public void onAttach(Context context) {
        super.onAttach(context);
		// Fails fast with a clear message if the host activity does not implement SearchCallback.
		try {
			mCallback = (SearchCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SearchCallback");
		}
		// Must follow the cast, since the action bar comes from the host callback.
		mActionBar = mCallback.getAppActionBar();	// Get action bar
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// A missing bundle or key leaves mSearchKey null, so loadData sends nothing until
        	// checkUploadSizeSimple supplies a key.
        	mSearchKey = bundle.getString("SearchKey");
        }
        // Baseline for onConfigurationChanged to tell a real rotation from other configuration
        // changes.
        mOrientation = getActivity().getResources().getConfiguration().orientation;
    }
	
	/**
	 * Every resume runs loadData: a new search at the root, or only a re-sort of the loaded items
	 * once inside a folder.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Load folder data from the cloud.
		loadData();	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rebuild grid thumbnails when screen rotated.
		if (newConfig.orientation != mOrientation) {
			// In grid view the cached thumbnails are dropped so they load again for the new
			// orientation.
			mOrientation = newConfig.orientation;
			if(settings.getViewStyle().equals(ViewStyle.GridView))
				ThumbnailLoader.getInstance().clearCache();
		}
	}
    
    /*------------------------------------------------------------
     * Method item listener.
     *------------------------------------------------------------*/
    @Override
	public void onItemClick(View view, int position, ListItem item) {
		// Folders go through openItem to SubSearchActivity; files open directly.
		HumyoNode node = item.getNode();
		if(node.isContainer())		// Navigate to folder
			openItem(node);
		else	// View file
			openNode(node, true);
	}
	
	@Override
	public boolean onItemLongClick(View view, int position, ListItem item) {
		return false;
	}
	
	@Override
	public void onItemMenuClick(View view, int position, ListItem item) {
		showItemMenu(view, item);
	}
	
	/*------------------------------------------------------------
     * Method subclass of this fragment should call.
     *------------------------------------------------------------*/
	public void startUploadScan() {
		// The thumbnail cache is cleared before the grid is rebuilt so the rebuilt grid loads
		// thumbnails anew.
		ThumbnailLoader.getInstance().clearCache();
		rebuildGridLayout();
	}
	
	public void shareNextUri() {
    	// Re-sorts the items already in memory by the current sort type and redraws; no server
    	// request is made.
    	Collections.sort(extraItems, new OnlineItemComparator(getSortType()));
    	notifyDataChanged();
    }
	
	public boolean cancelImageTask() {
    	// The footer is refreshed only when navigateBack actually moved back.
    	boolean ret = navigateBack();
    	if(ret)	updateFooterVisibility();
		return ret;
    }
	
	public void takePhoto() {
		// Returns to the blank search state: no folder, empty stack, page 0, no cached pages or
		// items and no key, so the next loadData sends nothing until a new key is set.
		currentNode = null;
		navigationStack.clear();
		currentPage = 0;
		pageCache.clear();
		extraItems.clear();
		onNavigationChanged(getString(R.string.search_title), null);
		notifyDataChanged();
		// Hidden so a cleared search shows a blank page rather than the empty text.
		emptyView.setVisibility(View.GONE);
		mSearchKey = null;
	}
	
	public void checkUploadSizeSimple(String searchKey) {
		// Stores the new key and starts the search at once.
		mSearchKey = searchKey;
		loadData();
	}
	
	private void loadData() {
		// At the root (currentNode null) a new server search runs; inside a folder the current
		// items are only re-sorted.
		if(currentNode == null) {
			SafeSyncLog.logDebug("SearchFragment", "loadData mSearchKey: " + mSearchKey);
			
			// A null or empty key hides the empty text and sends no request.
			if(mSearchKey == null || mSearchKey.length() == 0) {
				emptyView.setVisibility(View.GONE);
				return;		// Do not search when empty string.
			}
			// When createFooterView returns false the search is not started; the list is redrawn
			// and a toast is shown.
			if(!createFooterView()) {
				notifyDataChanged();
				AppUtils.showToastById(getActivity(), 
						R.string.can_not_do_action, Toast.LENGTH_LONG);
				return;
			}
			// The previous task is cancelled before a new one starts, and the callbacks drop any
			// reply whose id is not currentTaskId, so only the newest search is shown.
			showWaitingDialog();
			syncProvider.cancelTask(currentTaskId);	// Cancel the task.
			currentTaskId =syncProvider.searchName(HumyoConstant.cacheDirectory, 
					mSearchKey, mainHandler, nameCallback);
		}
		else {
			// Inside a folder: cancel any pending task and close the progress dialog before
			// re-sorting.
			syncProvider.cancelTask(currentTaskId);	// Cancel the task.
			FragmentUtils.removeFragment(fragmentManager, "ProgressDlgFragment");
			shareNextUri();
		}
	}
	
	/*------------------------------------------------------------
     * Private method, implementation details.
     *------------------------------------------------------------*/
	private void openItem(HumyoNode item) {
		// Load item node.
		if(syncProvider.isPageCached(item.getUri(), 
				1)) {							// Got the item
			// If the provider already holds this folder, open it directly; otherwise list it first
			// and let SearchListDirCallback open it.
			openSubSearch(item);
		}
		else {												// Load the item
			showWaitingDialog();
			// Cancel the task.
			syncProvider.cancelTask(currentTaskId);
			
			// Name sorts ascending and Time descending; any other sort type keeps the ascending
			// default.
			SortType st = getSortType();
			SortDirection sd = SortDirection.Ascending;
			if (st.equals(SortType.Name)) {
				sd = SortDirection.Ascending;
			} else if (st.equals(SortType.Time)) {
				sd = SortDirection.Descending;
			}
			currentTaskId = syncProvider.listDir(item.getUri(), 
					1, st, sd, 
					ThumbSize.Size_300, 
					createFooterView(), mainHandler, 
					new SearchListDirCallback(this, item));
		}
	}

	/**
	 * Package-private so SearchListDirCallback can call it.
	 */
	void openSubSearch(HumyoNode item) {
		Intent intent = new Intent(getActivity(), SubSearchActivity.class);
		// CLEAR_TOP reuses an existing SubSearchActivity in the task and finishes the activities
		// above it; NO_ANIMATION suppresses the transition.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Pass the activity title to SubSearchActivity.
		intent.putExtra("SubRootParentName", 
				getString(R.string.search_title));
		// Pass item node.
		intent.putExtra("SubRootNode", (Serializable) item);
		// The node is sent as Serializable, so the cast above throws ClassCastException if the
		// HumyoNode instance does not implement it.
		getActivity().startActivity(intent);
	}
	
	/*------------------------------------------------------------
     * Call-backs and inner classes used by this fragment.
     *------------------------------------------------------------*/
	private ContactDispatcher nameCallback = new SearchNameCallback(this);

}
