/*
 * Contract a main screen implements so other code can set its title and reach its tab bar, pager,
 * action bar and refresh layout. It also lets callers drive the refresh spinner, query the action
 * mode, and bracket edits with onEditStart and onEditEnd.
 */
package com.pelsavio.safesync4biz.callback;

import android.support.v4.widget.SwipeRefreshLayout;

import com.pelsavio.safesync4biz.widget.AppActionBar;
import com.pelsavio.safesync4biz.widget.MainTabBar;
import com.pelsavio.safesync4biz.widget.MainViewPager;

public interface MainView {

    void setActionBarTitle(String strTitle);

    MainTabBar getTabBar();

    MainViewPager getViewPager();

    AppActionBar getAppActionBar();

    SwipeRefreshLayout getRefreshLayout();

    void setRefreshing(boolean refreshing);

    android.support.v7.view.ActionMode getActionMode();

    boolean isActionModeActive();

    void onEditStart();

    void onEditEnd();

}
