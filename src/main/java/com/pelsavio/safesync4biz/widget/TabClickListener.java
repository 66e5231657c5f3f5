package com.pelsavio.safesync4biz.widget;

import android.view.View;

/**
 * Turns the pager to the page of the clicked tab. Clicks on views that are not tabs are ignored.
 */
class TabClickListener implements View.OnClickListener {
	
	final MainTabBar tabBar;
	
	TabClickListener(MainTabBar bar) {
		tabBar = bar;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabBar.tabStrip.getChildCount(); i++) {
			if (v == tabBar.tabStrip.getChildAt(i)) {
				tabBar.viewPager.setCurrentItem(i);
				return;
			}
		}
	}

}
