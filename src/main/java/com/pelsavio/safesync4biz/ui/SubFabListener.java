/*
 * Connects SubActivity's floating action menu to the current OnlineListFragment. Closing the menu
 * hides the block layout, and toggling asks the fragment to show its floating menu. Picking an
 * item closes the menu, then the index is delivered through a delayed FabDelayedSelectTask.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.online.OnlineListFragment;
import com.pelsavio.safesync4biz.widget.FabMenuListener;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;

class SubFabListener implements FabMenuListener {
    final SubActivity activity;

    SubFabListener(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuOpened(FloatingActionMenu menu) {

    }

    @Override
    public void onMenuClosed(FloatingActionMenu menu) {
        activity.mainBlockLayout.hide();
    }

    @Override
    public void onMenuToggled(FloatingActionMenu menu) {
        // The fragment is asked only when no block is active and the action menu is not already
        // open.
        if (!activity.mainBlockLayout.isActive() && !activity.actionMenu.isOpened()) {
            Fragment fragment = activity.getCurrentFragment();
            if (fragment != null)
                ((OnlineListFragment) fragment).showFloatingMenu(menu, activity.mainBlockLayout);
        }
    }

    @Override
    public void onMenuItemClicked(int index) {
        activity.actionMenu.close(true);

        Fragment currentFragment = activity.getCurrentFragment();
        if (currentFragment == null)
            return;

        // The delay equals the block layout's animation time, so the fragment reacts only after
        // that span; with no current fragment nothing is posted.
        activity.handler.postDelayed(new FabDelayedSelectTask(this, currentFragment, index), activity.mainBlockLayout.getAnimDuringTime());
    }
}
