/*
 * Shows one online folder at a time inside a NavigationView activity, which in onAttach supplies
 * the refresh layout, the action bar, page pushes and edit (action) mode state. Listings go
 * through the inherited requestListDir, using currentNode's URI inside a folder or the
 * fragmentInfo URI at the root, together with currentPage. ensureLoaded puts up a waiting dialog
 * only when the provider has no cached page for that listing. onResume reloads unless an upload
 * task is still running. Item clicks descend into containers or open files, and in edit mode they
 * toggle selection instead, with the count written into the action mode title. Transfer callbacks
 * relist the current folder when the transfer's folder path matches it.
 */
package com.pelsavio.safesync4biz.online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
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
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseViewAdapter;
import com.pelsavio.safesync4biz.callback.NavigationView;
import com.pelsavio.safesync4biz.dialog.CreateFolderDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.callback2.RefreshListener;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.callback2.TransferListener;
import com.pelsavio.safesync4biz.model.FragmentInfo;
import com.pelsavio.safesync4biz.model.TransferInfo;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;

import java.util.ArrayList;
import java.util.Stack;

public class OnlineListFragment extends OnlineBaseFragment implements
	ActionMode.Callback, RefreshListener, TransferCallback, TransferListener, ItemActionListener {

	/**
     * The callback of parent activity.
     */
	NavigationView activityCallback = null;

	/*-----------------------------------------------------------------------
     * Record the current screen orientation status.
     *-----------------------------------------------------------------------*/
    private int orientation5 = -1;
    
    /**
     * The swipable refresh view associated to this fragment.
     */
	private SwipeRefreshLayout swipeRefreshLayout = null;
	
	/**
     * The action bar of each online pages.
     */
	private AppActionBar actionBar = null;
	
	/**
     * The information for fragment construction.
     */
	private FragmentInfo fragmentInfo = null;
	
	/*------------------------------------------------------------------------
     * Inherit from class: OnlineBaseFragment, override these functions.
     *------------------------------------------------------------------------*/
	@Override
	@SuppressLint("InflateParams")
	protected Toolbar createToolbar() {
		// The toolbar is inflated without a parent, so the root's layout params are not applied;
		// the lint warning for this is suppressed above.
		Toolbar toolbar = (Toolbar) LayoutInflater.from(getActivity())
				.inflate(R.layout.online_multiple_toolbar, null);
		// Both buttons get a listener holding this fragment, which reads the adapter items and
		// pops the page through activityCallback.
		toolbar.findViewById(R.id.multiple_delete).setOnClickListener(new ListDeleteClickListener(this));
		toolbar.findViewById(R.id.multiple_favorite).setOnClickListener(new ListFavoriteClickListener(this));
		return toolbar;
	}
	
	@Override
	protected String getEmptyText() {
		return getString(R.string.common_blank_msg);
	}
	
	@Override
	protected boolean isStyleConfigurable() {
		return true;
	}
	
	@Override
	protected BaseViewAdapter createAdapter(ViewStyle vs) {
		// The adapter is built over the inherited extraItems and reports clicks back here through
		// ItemActionListener.
		return new OnlineViewAdapter(vs, extraItems, this);
	}
	
	@Override
	protected ArrayList<View> createItemViews() {
		ArrayList<View> items = new ArrayList<View>();
		// actionBar stays null until onAttach has run, so an earlier call returns an empty list.
		if (actionBar != null) {
			items.add(actionBar);	// Action bar
		}
		return items;
	}
	
	@Override
	protected boolean shouldSyncScroll() {
		return false;
	}
	
	@Override
	protected SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}
	
	@Override
	public boolean isOverlayMode() {
		// Edit mode lives in the activity, so this needs onAttach to have set activityCallback.
		return activityCallback.isEditMode();
	}
	
	@Override
	protected boolean isSwipeEnabled() {
		return true;
	}
	
	/**
     * Get the folder title of a specific fragment, when needed.
     */
	@Override
	protected String getFolderTitle() {
		// fragmentInfo is read from the arguments in onCreate, so this must not run before
		// onCreate.
		return fragmentInfo.getTitle();
	}
	
	@Override
	protected void setLoading(boolean loading) {
		// Guards against the activity having returned no refresh layout in onAttach.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(loading);
		}
	}
	
	@Override
    protected void onNavigationChanged(String title, Stack stack) {
		activityCallback.pushPage(title, stack);
    }
	
    @Override
    protected void setRefreshing(boolean refreshing) {
    	// The activity's refreshing flag can only be turned on when shareNextUri() holds;
    	// otherwise it is forced to false. At the root currentNode is null, so setRefreshing(true)
    	// still passes false.
    	if(!shareNextUri())
    		activityCallback.setRefreshing(false);
    	else
    		activityCallback.setRefreshing(refreshing);
	}
    
    /*------------------------------------------------------------
     * Method override parent class.
     *------------------------------------------------------------*/
    public void startUploadScan() {
    	// When createFooterView() returns false, the view is reset and no listing is requested.
    	if(!createFooterView()) {
    		resetView();
			return;
		}
		// At the root there is no current node, so the fragment's own URI from its arguments is
		// listed instead.
		if (currentNode == null) {	
			requestListDir(fragmentInfo.getUri(), currentPage, true);
		}
		else {
			requestListDir(currentNode.getUri(), currentPage, true);
		}
		setUiCallback(null);
	}
    
    /*------------------------------------------------------------
     * Method subclass of this fragment should call.
     *------------------------------------------------------------*/
    public void showFloatingMenu(final FloatingActionMenu fm,
			MainBlockLayout mbl) {
		// Acts as a toggle: an open menu is closed, and a closed one is shown through the block
		// layout first.
		if(fm.isOpened())
			fm.close(true);
		else {
			mbl.show(fm, ContextCompat.getDrawable(getContext(), 
					R.drawable.main_block_floating_bg), 
					true, swipeRefreshLayout.isEnabled());
			// The menu is inflated and opened only after the block layout's animation time, by way
			// of FloatingMenuRunnable on the main handler.
			mainHandler.postDelayed(new FloatingMenuRunnable(this, fm), 
					mbl.getAnimDuringTime());
		}
	}
	
	public void onUploadMenuSelected(int id) {
		// The upload and capture ids are passed unchanged to handleMenuAction, new_folder opens
		// the create-folder dialog, and any other id is ignored.
		switch(id) {
			case R.id.upload_photos:
				handleMenuAction(R.id.upload_photos);
				break;
			case R.id.upload_videos:
				handleMenuAction(R.id.upload_videos);
				break;
			case R.id.upload_audios:
				handleMenuAction(R.id.upload_audios);
				break;
			case R.id.upload_files:
				handleMenuAction(R.id.upload_files);
				break;
			case R.id.take_photo:
				handleMenuAction(R.id.take_photo);
				break;
			case R.id.take_video:
				handleMenuAction(R.id.take_video);
				break;
			case R.id.new_folder:
				 CreateFolderDialogFragment dialog = 
		    			 CreateFolderDialogFragment.newInstance(this, 2);
		    	 FragmentUtils.showFragment(fragmentManager, dialog, "CreateFolderDialogFragment");
				break;
		}
	}
	
    public boolean shareNextUri() {
    	// True only inside a folder, not at the root, when createFooterView() returns true and the
    	// node allows either a new folder or a new file.
    	return currentNode != null && createFooterView() && 
    			(currentNode.canNewFolder() || currentNode.canNewFile());
    }
    
    public void cancelImageTask() {
    	// Only reloads the current folder.
    	reloadFolder();
	}
    
    public boolean takePhoto() {
    	boolean ret = false;
    	// Back navigation is refused in edit mode and false is returned. On a successful
    	// navigateBack the footer and UI callback are updated.
    	if(!isOverlayMode()) {	// not in edit mode
    		ret = navigateBack();
    		if(ret) {
        		updateFooterVisibility();
        		setUiCallback(null);
        	}
    	}
		return ret;
    }
    
    public void popBackTo(int index) {
		// index must not exceed the stack's current size. With four entries and index 2, two
		// entries are popped before navigateBack runs.
		while(navigationStack.size() != index)
			navigationStack.pop();
		navigateBack();
	}
    
    /*-----------------------------------------------------------------------------
     * Implement refresh listener.
     *-----------------------------------------------------------------------------*/
	@Override
	public void onRefresh() {
		// The refresh flag follows createFooterView(), and a listing is requested only when that
		// call returns true again.
		setRefreshing(createFooterView());	// Show the refresh progress.
        if (createFooterView()) {
        	if (currentNode == null) {	
    			requestListDir(fragmentInfo.getUri(), currentPage, true);
    		}
    		else {
    			requestListDir(currentNode.getUri(), currentPage, true);
    		}
			setUiCallback(null);
        }
	}
	
    /*-----------------------------------------------------------------------------
     * Implement transfer listener.
     *-----------------------------------------------------------------------------*/
	
	@Override
	public void onLoaded() {
		// Do nothing.
		
	}
	
	/*-----------------------------------------------------------------------------
     * Implement transfer callback.
     *-----------------------------------------------------------------------------*/
	@Override
	public void onTransferChanged(TransferType type, TransferInfo info) {
		// Both codes turn a transfer URL into a folder path by stripping serverHostUrl and compare
		// it with the current node's URI, so transfers for other folders are ignored.
		switch (info.getMessage()) {
		// Reload the current folder when the transfer belongs to it.
        case 12002:
            String newFolder = info.getTransferFile().getDestinedFolderUrl().replace(HumyoConstant.serverHostUrl, "");
            if( currentNode != null && newFolder.equals(currentNode.getUri()))
                requestListDir(currentNode.getUri(), currentPage, true);
            break;
        case 12015:
			TransferFile file = info.getTransferFile();
			// The source URL also loses the URI-encoded file name. For file "x y.txt", the
			// host-stripped path /docs/x%20y.txt leaves /docs/ for the comparison.
			String fileUri = file.getSourceUrl().replace(HumyoConstant.serverHostUrl, "").replace(Uri.encode(file.getFullName()), "");
			if( currentNode != null && fileUri.equals(currentNode.getUri()))
			    requestListDir(currentNode.getUri(), currentPage, true);
			break;
        default:
        	break;
		}
	}
	
	/*-----------------------------------------------------------------------------
     * Implement bundled notification callback.
     *-----------------------------------------------------------------------------*/
	@Override
	public void onNotify(Bundle bundle) {
		// Do nothing.
	}

    /*------------------------------------------------------------------------
     * Method fragment life cycle, override these functions.
     *------------------------------------------------------------------------*/
    @Override
	public void onAttach(Context context) {
        super.onAttach(context);
		// The host activity must implement NavigationView; any other context makes attaching fail
		// with a ClassCastException.
		try {
			activityCallback = (NavigationView) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement SubCallback");
		}
		// The refresh layout and action bar are taken once here, and later code such as
		// createItemViews and showFloatingMenu relies on them.
		swipeRefreshLayout = activityCallback.getRefreshLayout();
		actionBar = activityCallback.getAppActionBar();	// Get action bar
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The action mode callbacks turn this off and back on again.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // Arguments must be set; a missing bundle fails here, and a missing "Bundle_Key" entry
        // leaves fragmentInfo null for later title and URI lookups.
        fragmentInfo = (FragmentInfo)bundle.getSerializable("Bundle_Key");
        // Stored so that onConfigurationChanged can tell a real rotation from other configuration
        // changes.
        orientation5 = getActivity().getResources().getConfiguration().orientation;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This goes through shareNextUri, so at the root the activity's flag stays false.
		setRefreshing(true);
    }

	@Override
	public void onResume() {
		super.onResume();
		// if task in process, do not take unnecessary refresh.
		if(uploadTask == null || uploadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			// Nothing here runs while an upload task is still running. Otherwise the pending
			// provider task is cancelled, the session stopped and any progress dialog removed
			// before the reset and reload.
			syncProvider.cancelTask(currentTaskId);
			stopSession();
			FragmentUtils.removeFragment(fragmentManager, "ProgressDlgFragment");
			resetView();

			// Load folder data from the cloud.
			loadData();	
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rebuild grid thumbnails when screen rotated.
		if (newConfig.orientation != orientation5) {
			// The thumbnail cache is cleared only on an actual orientation change in grid style;
			// other configuration changes keep it.
			orientation5 = newConfig.orientation;
			if(settings.getViewStyle().equals(ViewStyle.GridView))
				ThumbnailLoader.getInstance().clearCache();
		}
	}

	/*------------------------------------------------------------
     * Public method used by the parent.
     *------------------------------------------------------------*/
	public void takeVideo() {
		// Clears the thumbnail cache before rebuilding, so the grid reloads its thumbnails.
		ThumbnailLoader.getInstance().clearCache();
		rebuildGridLayout();
	}
	
	/*------------------------------------------------------------------------
     * Multiple choice actions to support.
     *------------------------------------------------------------------------*/
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Entering edit mode stops the running listing task and all refresh indicators, hides the
		// options menu and shows the multi-select toolbar. Returning true lets the action mode
		// start.
		syncProvider.cancelTask(currentTaskId);
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
    	}
		postRefreshState(false);
		setRefreshing(false);
		updateItemVisibility(true);
		setHasOptionsMenu(false);
		showToolbar();
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells ActionMode the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Every item is reported as handled; the multi-select actions come from the toolbar
		// buttons instead.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Undoes onCreateActionMode: clears the selection, hides the toolbar and restores refresh
		// and the options menu.
		activityCallback.onEditStart();
		resetAdapterState();
		hideToolbar();
		setRefreshing(true);
		updateItemVisibility(false);
		postRefreshState(true);
		setHasOptionsMenu(true);
	}

	/*------------------------------------------------------------
     * Method item listener.
     *------------------------------------------------------------*/
	@Override
	public void onItemClick(View view, int position, ListItem item) {
		// In edit mode a click toggles selection; otherwise it navigates or opens the file.
		boolean isOverlay = activityCallback.isEditMode();
		if(!isOverlay){
			HumyoNode node = item.getNode();
			if(node.isContainer()) {	// Navigate to folder
	        	// Before listing page 0 of the folder, the view is reset and a waiting dialog is
	        	// shown only if that page is not cached.
	        	needsReload = true;
	        	resetView();
	        	ensureLoaded(node.getUri(), 0);
	        	requestListDir(node.getUri(), 0, false);
	        	setUiCallback(null);
			}
			else {	// View file
				openNode(node, true);
			}
		}
		else {
			// Check item, and update adapter and selectedCount.
			setAdapterPosition(position);
			// A getDataCount() of 3 gives the title "3 selected".
			String title = getDataCount() + " selected";
            activityCallback.getActionMode().setTitle(title);
		}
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
     * Private method, implementation details.
     *------------------------------------------------------------*/
	private void loadData() {
		// At the root the fragment title and stack are pushed to the activity first, and refresh
		// is turned off. Both branches list without the true flag that the refresh paths pass.
		if(currentNode == null) {
			onNavigationChanged(fragmentInfo.getTitle(), 
					navigationStack);
			setRefreshing(false);
			ensureLoaded(fragmentInfo.getUri(), currentPage);
			requestListDir(fragmentInfo.getUri(), currentPage, false);
		}
		else {
			ensureLoaded(currentNode.getUri(), currentPage);
    		requestListDir(currentNode.getUri(), currentPage, false);
		}
		setUiCallback(null);
	}
	
	private void ensureLoaded(String url, int currentPageNode) {
		// The provider is asked with currentPageNode + 1, so page 0 checks cached page 1. A null
		// url always shows the dialog.
		if(url == null || !syncProvider.isPageCached(url, currentPageNode + 1)) {					// Load the item
			showWaitingDialog();
		}
	}

}
