package com.pelsavio.safesync4biz.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Keeps the tab bar's indicator, scroll and tab alpha in step with the pager, then hands each
 * event on to the bar's own page change listener, if one is set.
 */
class ViewPagerSyncListener implements ViewPager.OnPageChangeListener {
	
	final MainTabBar tabBar;
	
	ViewPagerSyncListener(MainTabBar bar) {
		tabBar = bar;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int tabCount = tabBar.tabStrip.getChildCount();
		if (tabCount > 0 && position >= 0 && position < tabCount) {
			tabBar.tabStrip.setScrollPosition(position, positionOffset);
			View selectedTab = tabBar.tabStrip.getChildAt(position);
			int extraOffset = (selectedTab != null) ? (int) (positionOffset * selectedTab.getWidth()) : 0;
			tabBar.scrollToTab(position, extraOffset);
		}
		if (tabBar.pageChangeListener != null) {
			tabBar.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		tabBar.setTabAlpha(position);
		if (tabBar.pageChangeListener != null) {
			tabBar.pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (tabBar.pageChangeListener != null) {
			tabBar.pageChangeListener.onPageScrollStateChanged(state);
		}
	}

}
