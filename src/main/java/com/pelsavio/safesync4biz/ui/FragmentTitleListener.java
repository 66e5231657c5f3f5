/*
 * Page listener for MainActivity that clears the tab bar badge of the selected page by setting its
 * notify text to null.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

class FragmentTitleListener implements PageSelectListener {
    final MainActivity activity;

    FragmentTitleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position, Fragment pageFragment) {
        activity.tabBar.setTabNotifyText(pageFragment, null);
    }
}
