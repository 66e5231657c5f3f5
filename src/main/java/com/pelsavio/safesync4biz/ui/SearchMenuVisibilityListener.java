/*
 * Hides every item of SearchActivity's options menu while the search action view is expanded and
 * shows them all again when it collapses; a null menu makes both steps do nothing.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchMenuVisibilityListener implements MenuItemCompat.OnActionExpandListener {
    final SearchActivity activity;

    SearchMenuVisibilityListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        if (activity.optionsMenu != null) {
          /*   hide the other items */
            for (int i = 0; i < activity.optionsMenu.size(); i++) {
                MenuItem it = activity.optionsMenu.getItem(i);
                it.setVisible(false);
            }
        }
        // Returning true lets the action view expand; the collapse callback likewise returns true
        // so it can collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        if (activity.optionsMenu != null) {
             /* reveal other items */
            for (int i = 0; i < activity.optionsMenu.size(); i++) {
                activity.optionsMenu.getItem(i).setVisible(true);
            }
        }
        return true;
    }
}
