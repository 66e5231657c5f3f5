package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.MainViewListener;
import com.pelsavio.safesync4biz.widget.FabMenuListener;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;

/**
 * Handles the floating action menu of MainActivity for the page shown in the pager.
 */
class MainFloatingMenuListener implements FabMenuListener {
    final MainActivity activity;

    MainFloatingMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuOpened(FloatingActionMenu menu) {

    }

    @Override
    public void onMenuClosed(FloatingActionMenu menu) {
        activity.blockLayout.hide();
    }

    @Override
    public void onMenuToggled(FloatingActionMenu menu) {
        // The current page builds the menu only when no block is active and the menu is not
        // already open.
        if (!activity.blockLayout.isActive() && !activity.actionMenu.isOpened()) {
            Fragment fragment = activity.getFragment(activity.viewPager.getCurrentItem());
            if (fragment instanceof MainViewListener)
                ((MainViewListener) fragment).bindMenu(menu, activity.blockLayout);
        }
    }

    @Override
    public void onMenuItemClicked(int id) {
        // The menu is closed before the item is acted on.
        activity.actionMenu.close(true);

        Fragment currentFragment = activity.getFragment(activity.viewPager.getCurrentItem());
        if (!(currentFragment instanceof MainViewListener))
            return;

        // The choice waits for the block layout's animation time and goes to the page that was
        // shown at click time.
        activity.handler.postDelayed(new MainMenuItemRunnable((MainViewListener) currentFragment, id), activity.blockLayout.getAnimDuringTime());
    }
}
