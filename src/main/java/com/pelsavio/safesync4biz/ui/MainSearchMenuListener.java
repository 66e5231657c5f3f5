package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.callback2.MainViewListener;

/**
 * Search-expand listener for MainActivity. Both callbacks return true, which lets the action view
 * expand or collapse.
 */
class MainSearchMenuListener implements MenuItemCompat.OnActionExpandListener {
    final MainActivity activity;

    MainSearchMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.actionMenu.hideMenu(true);
        // The search view goes into the block, which is told whether pull-to-refresh was enabled.
        activity.blockLayout.show(MenuItemCompat.getActionView(item), ContextCompat.getDrawable(activity, R.drawable.main_block_search_bg), false, activity.swipeContainer.isEnabled());
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The button comes back only when the page shown may create items.
        if (activity.viewPager != null) {
            Fragment fragment = activity.getFragment(activity.viewPager.getCurrentItem());
            if (fragment instanceof MainViewListener && ((MainViewListener) fragment).isMenuOpen()) {
                activity.actionMenu.showMenu(true);
            }
        }
        activity.blockLayout.hide();
        return true;
    }
}
