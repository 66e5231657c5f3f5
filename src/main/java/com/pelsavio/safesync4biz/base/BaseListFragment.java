/*
 * Provides an abstract fragment that shows items in a RecyclerView with a GridLayoutManager and
 * stacks subclass-supplied header views above the list as item decorations. It keeps those
 * headers, a loading footer, an optional toolbar and a SwipeRefreshLayout in step with scrolling.
 * onCreate reads scroll thresholds and preferences, and onViewCreated builds the list and then the
 * footer area. onConfigurationChanged or rebuildGridLayout swaps in a new adapter when the style
 * is configurable. The package-private ScrollListener, ItemVisibilityRunnable and RefreshRunnable
 * read and write the shared recyclerView, itemViews and contentHeight fields to hide or show
 * headers and to toggle pull-to-refresh, while subclasses supply the adapter, headers, flags and
 * scroll callbacks.
 */
package com.pelsavio.safesync4biz.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.AppRecyclerView;
import com.pelsavio.safesync4biz.widget.DividerDecoration;
import com.pelsavio.safesync4biz.widget.HeaderSpacingDecoration;
import com.pelsavio.safesync4biz.widget.SpacingDecoration;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseListFragment extends Fragment{
    protected abstract String getEmptyText();
    protected abstract ArrayList createItemViews();
    protected abstract BaseViewAdapter createAdapter(ViewStyle viewStyle);

    protected abstract SwipeRefreshLayout getSwipeRefreshLayout();
    protected abstract void onScrollPositionChanged(int position);
    protected abstract void onScrollDown(int position);
    protected abstract void onScrollUp(int position);
    protected abstract void onScrollIdle(int position);

    protected abstract boolean isSwipeEnabled();
    protected abstract boolean isStyleConfigurable();
    protected abstract boolean isOverlayMode();
    protected abstract boolean shouldShowDivider();
    protected abstract boolean shouldSyncScroll();
    protected abstract GridLayoutManager.SpanSizeLookup getSpanSizeLookup();
    protected abstract Toolbar createToolbar();

    public final ArrayList extraItems =new ArrayList();
    /**
     * Copied from the adapter in setupRecyclerView and rebuildGridLayout; the grid decoration and
     * every HeaderSpacingDecoration are built with it, so it must be set before they are created.
     */
    public int spanCount;
    public FragmentManager fragmentManager = null;
    /**
     * Consulted for the view style whenever isStyleConfigurable returns true.
     */
    public AppPreferences settings = null;
    /**
     * Null until onViewCreated; the notify, scroll, count and selection helpers dereference it
     * without a check, so they may only run after the view exists.
     */
    protected AppRecyclerView recyclerView = null;
    protected TextView emptyView = null;
    protected View footerView = null;
    protected Toolbar toolbar = null;
    /**
     * Sum of every header's height, including headers later hidden; RefreshRunnable enables
     * pull-to-refresh only while the first list child's top is at or below this value.
     */
    protected int contentHeight = 0;
    /**
     * Holds HeaderSpacingDecoration objects, one per view from createItemViews and in the same
     * order, not the views themselves; the scroll code treats index 0 as the topmost header and
     * sums the heights of earlier entries to find where later ones sit.
     */
    protected ArrayList itemViews = null;

    /**
     * The style decoration currently on the list, kept so setupDecoration can remove it before
     * adding a replacement.
     */
    private RecyclerView.ItemDecoration listDivider = null;
    private RecyclerView.ItemDecoration gridDecoration = null;
    /**
     * Stays -1 until onCreate stores the real orientation; onConfigurationChanged acts only when
     * the new value differs.
     */
    private int orientation = -1;
    /**
     * Per-event scroll distance thresholds in pixels, replaced in onCreate by integer resources; a
     * larger dy hides or shows more headers at once.
     */
    private int scrollLow = 10;
    private int scrollMid = 20;
    private int scrollHigh = 30;

    private void logLifecycle(String funcName) {
        // Intentionally empty.
    }

    @Override
    public void onAttach(Context context) {
        logLifecycle("onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logLifecycle("onCreate");
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, which holds once the fragment is attached.
        orientation = getActivity().getResources().getConfiguration().orientation;
        fragmentManager = getFragmentManager();
        settings = AppPreferences.getInstance();
        itemViews = new ArrayList();
        scrollLow = getActivity().getResources().getInteger(R.integer.scroll_low);
        scrollMid = getActivity().getResources().getInteger(R.integer.scroll_mid);
        scrollHigh = getActivity().getResources().getInteger(R.integer.scroll_high);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle("onCreateView");
        // Inflated without attaching; the layout must contain recycler_view, empty_view and
        // list_bottom, which the setup methods look up by ID.
        return inflater.inflate(R.layout.base_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logLifecycle("onViewCreated");
        setupRecyclerView(view);
        setupFooter(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logLifecycle("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        logLifecycle("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        logLifecycle("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        logLifecycle("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        logLifecycle("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        logLifecycle("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        logLifecycle("onDetach");
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change triggers work: in grid style the adapter, decorations and
        // headers are rebuilt so the new adapter's span count is applied; otherwise the headers
        // are re-shown and the refresh offset recomputed.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            if (isStyleConfigurable() && settings.getViewStyle().equals(ViewStyle.GridView)) {
                rebuildGridLayout();
            } else {
                updateFooterVisibility();
            }
        }
    }

    /**
     * Carries the selection from the adapter still attached to recyclerView over to newAdapter, so
     * it must run before setAdapter replaces the old one. It does nothing unless a toolbar exists
     * and both adapters implement SelectionController.
     */
    private void copyAdapterSelection(BaseViewAdapter newAdapter) {
        if (recyclerView != null && toolbar != null &&
                recyclerView.getAdapter() instanceof SelectionController &&
                newAdapter instanceof SelectionController) {
            SparseBooleanArray selection = ((SelectionController) recyclerView.getAdapter()).getSelection();
            ((SelectionController) newAdapter).setSelection(selection);
        }
    }

    private void setupRecyclerView(View view) {
        // Style is ListView unless the subclass allows configuration, in which case the saved
        // preference decides. The adapter is built first because its span count feeds both the
        // decorations and the layout manager.
        ViewStyle viewStyle = ViewStyle.ListView;
        if (isStyleConfigurable()) {
            viewStyle = settings.getViewStyle();
        }
        BaseViewAdapter adapter = createAdapter(viewStyle);
        spanCount = adapter.getSpanCount();
        recyclerView = (AppRecyclerView) view.findViewById(R.id.recycler_view);
        // recyclerView must be assigned before this call, which removes and adds decorations on
        // it.
        setupDecoration(viewStyle);

        //Setup header views
        contentHeight = 0;
        // Cleared so a recreated view does not carry over entries from the previous one.
        itemViews.clear();
        ArrayList appendViews = createItemViews();
        if (appendViews != null) {
            for (View headerView : (ArrayList<View>) appendViews) {
                // Each header becomes a decoration that reserves its height above the list;
                // contentHeight accumulates them, so headers of 56 and 48 pixels give 104.
                HeaderSpacingDecoration headerDecor = new HeaderSpacingDecoration(spanCount, headerView);
                contentHeight += headerDecor.getHeaderHeight();
                itemViews.add(headerDecor);
                recyclerView.addItemDecoration(headerDecor);
            }
        }

        //Setup adapter
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(AppUtils.identity(adapter));
        if (getSpanSizeLookup() != null) {
            layoutManager.setSpanSizeLookup(getSpanSizeLookup());
        }

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(getEmptyText());
        emptyView.setVisibility(View.GONE);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The scroll listener keeps headers and refresh state in step with scrolling; the detect
        // listener forwards page events to the abstract scroll callbacks.
        recyclerView.setOnScrollListener(new ScrollListener(this));
        recyclerView.setOnDetectScrollListener(new ScrollDetectListener(this));
    }

    @SuppressLint("InflateParams")
    private void setupFooter(View view) {
        // The footer is added before the toolbar, so the toolbar follows it in list_bottom. In
        // overlay mode the toolbar is shown at once; otherwise its visibility is left as
        // createToolbar set it.
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.list_bottom);
        footerView = createFooterView();
        layout.addView(footerView);
        toolbar = createToolbar();
        if (toolbar != null) {
            layout.addView(toolbar);
            if (isOverlayMode()) {
                showToolbar();
            }
        }
    }

    @SuppressLint("InflateParams")
    private View createFooterView() {
        // Inflated with no parent, so the root element's layout attributes are dropped and the
        // view takes the container's default params when added.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
        TextView textView = (TextView)view.findViewById(R.id.footer_msg);
        textView.setText(R.string.loading_footer);
        return view;
    }

    /**
     * Each notify helper also schedules ItemVisibilityRunnable, which re-shows headers the change
     * uncovered and re-evaluates the swipe state.
     */
    public final void notifyDataChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
        scheduleScrollCheck();
    }

    protected final void notifyItemInserted(int position) {
        recyclerView.getAdapter().notifyItemInserted(position);
        scheduleScrollCheck();
    }

    protected final void notifyItemRemoved(int position) {
        recyclerView.getAdapter().notifyItemRemoved(position);
        scheduleScrollCheck();
    }

    protected final int getSpanCount() {
        // Reads the layout manager's value, which rebuildGridLayout updates, rather than the
        // spanCount field.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        return layoutManager.getSpanCount();
    }

    public final void scrollToPosition(int position) {
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    protected final void showFooter() {
        // The visibility checks skip redundant setVisibility calls; hideFooter uses GONE so the
        // footer gives up its space.
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideFooter() {
        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
        }
    }

    protected final void showToolbar() {
        // Null checks are needed because createToolbar may return null.
        if (toolbar != null && toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    protected final void hideToolbar() {
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }
    }

    protected final void setAdapterPosition(int position) {
        // Toggles the item at position in a SelectionController adapter; an adapter without
        // selection support is left alone.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof SelectionController) {
            ((SelectionController)recyclerView.getAdapter()).toggleItem(position);
        }
    }

    protected final int getDataCount() {
        // Returns the number of selected items, not the adapter's item count, and 0 when the
        // adapter has no selection support.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof SelectionController) {
            return ((SelectionController)recyclerView.getAdapter()).getSelectedCount();
        } else {
            return 0;
        }
    }

    public final ArrayList getAdapterItems() {
        // Returns the selected items, or a new empty list when the adapter has no selection
        // support.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof SelectionController) {
            return ((SelectionController)recyclerView.getAdapter()).getSelectedItems();
        } else {
            return new ArrayList();
        }
    }

    protected final void resetAdapterState() {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof SelectionController) {
            ((SelectionController)recyclerView.getAdapter()).clearSelection();
        }
    }

    protected final void rebuildGridLayout() {
        // Does nothing unless the style is configurable. Old header decorations are removed from
        // the list before itemViews is cleared, because afterwards nothing would reference them. A
        // fresh adapter, style decoration and header set are then built, and the existing layout
        // manager receives the new span count before the adapter swap.
        if (isStyleConfigurable()) {
            ViewStyle viewStyle = settings.getViewStyle();
            Iterator iterator = itemViews.iterator();
            while (iterator.hasNext()) {
                HeaderSpacingDecoration spacingDecor = (HeaderSpacingDecoration) iterator.next();
                recyclerView.removeItemDecoration(spacingDecor);
            }

            contentHeight = 0;
            itemViews.clear();
            BaseViewAdapter newAdapter = createAdapter(viewStyle);
            spanCount = newAdapter.getSpanCount();
            setupDecoration(viewStyle);

            ArrayList appendViews = createItemViews();
            if (appendViews != null) {
                for (View headerView : (ArrayList<View>) appendViews) {
                    HeaderSpacingDecoration headerDecor = new HeaderSpacingDecoration(spanCount, headerView);
                    contentHeight += headerDecor.getHeaderHeight();
                    itemViews.add(headerDecor);
                    // With swipe enabled in overlay mode, only an AppActionBar header reserves
                    // space; in every other case each header's decoration is added.
                    if (isSwipeEnabled()) {
                        if (!isOverlayMode()) {
                            recyclerView.addItemDecoration(headerDecor);
                        } else if (headerView instanceof AppActionBar) {
                            recyclerView.addItemDecoration(headerDecor);
                        }
                    } else {
                        recyclerView.addItemDecoration(headerDecor);
                    }
                }
            }

            updateFooterVisibility();
            // Must precede setAdapter, which replaces the adapter that copyAdapterSelection reads
            // from.
            if (isOverlayMode()) {
                copyAdapterSelection(newAdapter);
            }
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(spanCount);
            recyclerView.setAdapter(AppUtils.identity(newAdapter));
        }
    }

    protected final void updateFooterVisibility() {
        // In non-overlay mode, makes every header visible and recomputes the refresh spinner
        // offset; in overlay mode it does nothing.
        if (!isOverlayMode()) {
            for (HeaderSpacingDecoration spacingDecor : (ArrayList<HeaderSpacingDecoration>) itemViews) {
                spacingDecor.getHeaderView().setVisibility(View.VISIBLE);
            }
            updateRefreshLayout();
        }
    }

    protected final void hideAllItems() {
        // Sets every header GONE, starting from the last; the decorations stay on the list.
        for (int index=itemViews.size()-1; index>=0; index--) {
            ((HeaderSpacingDecoration)itemViews.get(index)).getHeaderView().setVisibility(View.GONE);
        }
    }

    protected final void updateItemVisibility(boolean overlayMode) {
        // Overlay mode hides all headers and removes every decoration except the AppActionBar one,
        // so that header keeps its space; leaving overlay mode re-shows the headers and re-adds
        // the removed decorations.
        if (overlayMode) {
            hideAllItems();
            for (HeaderSpacingDecoration spacingDecor : (ArrayList<HeaderSpacingDecoration>) itemViews) {
                if (!(spacingDecor.getHeaderView() instanceof AppActionBar)) {
                    recyclerView.removeItemDecoration(spacingDecor);
                }
            }
        } else {
            for (HeaderSpacingDecoration spacingDecor : (ArrayList<HeaderSpacingDecoration>) itemViews) {
                spacingDecor.getHeaderView().setVisibility(View.VISIBLE);
                if (!(spacingDecor.getHeaderView() instanceof AppActionBar)) {
                    recyclerView.addItemDecoration(spacingDecor);
                }
            }
        }
    }

    void hideScrolledItems(int deltaY, int itemTop) {
        // Called for downward scrolls, with dy as deltaY and the first child's top as itemTop.
        // Nothing happens unless deltaY exceeds scrollLow, and a larger deltaY lets more headers
        // go at once, each only once the list top has reached that header's slot. With two
        // 56-pixel headers and thresholds of 10 and 20, deltaY 15 with itemTop 50 hides the lower
        // header, and deltaY 25 with itemTop -3 hides both. Only one to three headers are handled.
        if (deltaY > scrollLow) {
            switch (itemViews.size()) {
                case 1:
                    if (deltaY > scrollLow && itemTop <= 0) {
                        ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (deltaY > scrollLow && deltaY <= scrollMid) {
                        if (itemTop<=((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderView().setVisibility(View.GONE);
                        }
                    } else if (deltaY > scrollMid) {
                        if (itemTop<=((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderView().setVisibility(View.GONE);
                        }
                        if (itemTop<=0) {
                            ((HeaderSpacingDecoration)itemViews.get(0)).getHeaderView().setVisibility(View.GONE);
                        }
                    }
                    break;
                case 3:
                    if (deltaY > scrollLow && deltaY <= scrollMid) {
                        // Header 2 sits below headers 0 and 1, so it goes once itemTop falls to
                        // their combined height.
                        int deltaHeight = ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderHeight();
                        if (itemTop<=deltaHeight+((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(2)).getHeaderView().setVisibility(View.GONE);
                        }
                    } else if (deltaY > scrollMid && deltaY <= scrollHigh) {
                        int deltaHeight = ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderHeight();
                        if (itemTop<=deltaHeight+((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(2)).getHeaderView().setVisibility(View.GONE);
                        }
                        if (itemTop<=((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderView().setVisibility(View.GONE);
                        }
                    } else if (deltaY > scrollHigh) {
                        int deltaHeight = ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderHeight();
                        if (itemTop<=deltaHeight+((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(2)).getHeaderView().setVisibility(View.GONE);
                        }
                        if (itemTop<=((HeaderSpacingDecoration)itemViews.get(0)).getHeaderHeight()) {
                            ((HeaderSpacingDecoration)itemViews.get(1)).getHeaderView().setVisibility(View.GONE);
                        }
                        if (itemTop<=0) {
                            ((HeaderSpacingDecoration)itemViews.get(0)).getHeaderView().setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    void showScrolledItems(int deltaY, int itemTop) {
        // deltaY is the size of an upward scroll. A header returns once itemTop reaches the summed
        // height of the headers above it, and a fast scroll brings headers back regardless of
        // position: over scrollLow the top one, over scrollMid the second, over scrollHigh the
        // third. With three 50-pixel headers and itemTop 60, headers 0 and 1 show and header 2
        // waits until itemTop reaches 100.
        switch (itemViews.size()) {
            case 1:
                if (itemTop >= 0) {
                    ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                }
                if (deltaY > scrollLow) {
                    ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (itemTop >= 0) {
                    ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                }
                if (itemTop >= ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderHeight()) {
                    ((HeaderSpacingDecoration) itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                }
                if (deltaY > scrollLow) {
                    ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                    if (deltaY > scrollMid) {
                        ((HeaderSpacingDecoration) itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                if (itemTop >= 0) {
                    ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                }
                if (itemTop >= ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderHeight()) {
                    ((HeaderSpacingDecoration) itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                }
                int deltaHeight = ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderHeight();
                if (itemTop >= deltaHeight + ((HeaderSpacingDecoration) itemViews.get(1)).getHeaderHeight()) {
                    ((HeaderSpacingDecoration) itemViews.get(2)).getHeaderView().setVisibility(View.VISIBLE);
                }
                if (deltaY > scrollLow) {
                    ((HeaderSpacingDecoration) itemViews.get(0)).getHeaderView().setVisibility(View.VISIBLE);
                    if (deltaY > scrollMid && deltaY <= scrollHigh) {
                        ((HeaderSpacingDecoration) itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                    } else if (deltaY > scrollHigh) {
                        ((HeaderSpacingDecoration) itemViews.get(1)).getHeaderView().setVisibility(View.VISIBLE);
                        ((HeaderSpacingDecoration) itemViews.get(2)).getHeaderView().setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    protected final void postRefreshState(boolean oldState) {
        // Does nothing without a SwipeRefreshLayout. Otherwise RefreshRunnable is queued on this
        // thread's message queue, since a zero delay still posts rather than runs, and it decides
        // whether pull-to-refresh is enabled.
        if (getSwipeRefreshLayout() != null) {
            new Handler().postDelayed(new RefreshRunnable(this, oldState), 0);
        }
    }

    private void setupDecoration(ViewStyle viewStyle) {
        //Setup item space decoration
        recyclerView.removeItemDecoration(listDivider);
        recyclerView.removeItemDecoration(gridDecoration);
        if (viewStyle.equals(ViewStyle.ListView)) {
            listDivider = new DividerDecoration(ContextCompat.getDrawable(getContext(), R.drawable.line_divider), shouldShowDivider());
            recyclerView.addItemDecoration(listDivider);
        } else if (viewStyle.equals(ViewStyle.GridView)) {
            int spaceSize = getResources().getDimensionPixelSize(R.dimen.app_grid_item_space);
            gridDecoration = new SpacingDecoration(spanCount, spaceSize, shouldShowDivider());
            recyclerView.addItemDecoration(gridDecoration);
        }
    }

    protected void updateRefreshLayout() {
        // Skipped when there are no headers, swipe is disabled or a refresh is in progress. The
        // local sum counts only VISIBLE headers and leaves the contentHeight field untouched, then
        // subtracts the spinner size, using the large size unless the screen_type string is phone.
        // Visible headers of 56 and 48 with a 40-pixel circle give a start offset of 64 and an end
        // offset of 64 plus the circle offset.
        if (itemViews.size() != 0 && isSwipeEnabled() && getSwipeRefreshLayout() != null && !getSwipeRefreshLayout().isRefreshing()) {
            int contentHeight = 0;
            for(HeaderSpacingDecoration spacingDecor : (ArrayList<HeaderSpacingDecoration>) itemViews) {
                if (spacingDecor.getHeaderView().getVisibility() == View.VISIBLE) {
                    contentHeight += spacingDecor.getHeaderHeight();
                }
            }
            if (!getString(R.string.screen_type).equalsIgnoreCase("phone")) {
                contentHeight -= getResources().getDimensionPixelOffset(R.dimen.swipe_refresh_circle_large_size);
            } else {
                contentHeight -= getResources().getDimensionPixelOffset(R.dimen.swipe_refresh_circle_default_size);
            }
            int circleOffset = getResources().getDimensionPixelOffset(R.dimen.swipe_refresh_circle_offset);
            getSwipeRefreshLayout().setProgressViewOffset(false, contentHeight, contentHeight + circleOffset);
        }
    }

    private void scheduleScrollCheck() {
        // Posted rather than run inline, so the check happens after the current message has
        // finished.
        new Handler().postDelayed(new ItemVisibilityRunnable(this), 0);
    }
}
