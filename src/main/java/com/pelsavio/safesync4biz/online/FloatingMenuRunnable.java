/*
 * Inflates the online floating menu into the given FloatingActionMenu and opens it with animation;
 * OnlineListFragment posts it to run after the block layout's show animation.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;

class FloatingMenuRunnable implements Runnable {
	final OnlineListFragment owner;
	final FloatingActionMenu menu;
	FloatingMenuRunnable(OnlineListFragment fragment,  final FloatingActionMenu fm) {
		owner = fragment;
		menu = fm;
	}
	@Override
	public void run() {
		menu.inflateMenu(R.menu.menu_online_floating);
		menu.open(true);
	}
}
