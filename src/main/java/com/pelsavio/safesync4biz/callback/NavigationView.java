/*
 * Contract for a screen that keeps a page stack. pushPage adds a titled page with its raw Stack of
 * path entries and popPage removes one. The other methods expose the action bar, refresh control
 * and edit state.
 */
package com.pelsavio.safesync4biz.callback;

import android.support.v4.widget.SwipeRefreshLayout;

import com.pelsavio.safesync4biz.widget.AppActionBar;

import java.util.Stack;

public interface NavigationView {

    void pushPage(String title, Stack pathList);

    void popPage();

    AppActionBar getAppActionBar();

    SwipeRefreshLayout getRefreshLayout();

    void setRefreshing(boolean refreshing);

    android.support.v7.view.ActionMode getActionMode();

    boolean isEditMode();

    void onEditStart();
}
