package com.pelsavio.safesync4biz.ui;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

import com.pelsavio.safesync4biz.widget.MainBlockLayout;

/**
 * Keeps pull-to-refresh, the menu and the floating menu of MainActivity in step with the blocks
 * shown over the content.
 */
class MainBlockListener implements com.pelsavio.safesync4biz.widget.MainBlockListener {
    final MainActivity activity;

    MainBlockListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBlockAdded(MainBlockLayout widget, View childBlock) {
        // Pull-to-refresh stays disabled while a block is added.
        activity.swipeContainer.setEnabled(false);
        if (isSearchView(childBlock) && activity.optionsMenu != null) {
            for (int i = 0; i < activity.optionsMenu.size(); i++) {
                activity.optionsMenu.getItem(i).setVisible(false);
            }
        }
    }

    @Override
    public void onBlockToggled(MainBlockLayout widget, View childBlock, boolean visible) {
        activity.swipeContainer.setEnabled(visible);
        if (isSearchView(childBlock) && activity.optionsMenu != null) {
            for (int i = 0; i < activity.optionsMenu.size(); i++) {
                activity.optionsMenu.getItem(i).setVisible(true);
            }
        } else if (childBlock == activity.actionMenu) {
            activity.actionMenu.close(true);
        }
    }

    @Override
    public void onBlockRemoved(MainBlockLayout widget, View childBlock) {
        if (childBlock == activity.actionMenu)
            activity.actionMenu.close(true);
    }

    private boolean isSearchView(View childBlock) {
        // The search view is the action view of the search item, which exists once the menu is
        // built.
        return activity.searchItem != null && childBlock == MenuItemCompat.getActionView(activity.searchItem);
    }
}
