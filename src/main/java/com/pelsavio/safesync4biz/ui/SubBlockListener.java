/*
 * Keeps SubActivity's controls in step with its block layout. Swipe refresh is off while a block
 * is added. The options menu is hidden while the search view is the block and shown again when it
 * is toggled. The action menu is closed when it is toggled or removed.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

import com.pelsavio.safesync4biz.widget.MainBlockLayout;
import com.pelsavio.safesync4biz.widget.MainBlockListener;

class SubBlockListener implements MainBlockListener {
    final SubActivity activity;

    SubBlockListener(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBlockAdded(MainBlockLayout widget, View childBlock) {
        // Any added block disables pull-to-refresh, whichever view it is.
        activity.refreshLayout.setEnabled(false);
        if (childBlock == activity.searchView) {
            if (activity.optionsMenu != null) {
                for (int i = 0; i < activity.optionsMenu.size(); i++) {
                    activity.optionsMenu.getItem(i).setVisible(false);
                }
            }
        }
    }

    @Override
    public void onBlockToggled(MainBlockLayout widget, View childBlock, boolean visible) {
        // Refresh follows the visible flag, but the menu items are restored on any toggle of the
        // search view, visible or not.
        activity.refreshLayout.setEnabled(visible);
        if (childBlock == activity.searchView && activity.optionsMenu != null) {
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
}
