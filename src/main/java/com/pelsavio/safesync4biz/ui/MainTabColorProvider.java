package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.TabColorizer;

/**
 * Tab colours of the main screen. The tab strip resolves both values as colour resource ids, and
 * every tab gets the same pair.
 */
class MainTabColorProvider implements TabColorizer {
    final MainActivity activity;

    MainTabColorProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getIndicatorColor(int position) {
        return R.color.colorAccent;
    }

    @Override
    public int getDividerColor(int position) {
        return R.color.app_list_item_border;
    }
}
