/*
 * TeamFolderFragment.bindMenu posts this after the overlay animation time; each run inflates the
 * floating menu's items and then opens the menu with animation.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;

class FloatingMenuShowRunnable implements Runnable {
	@SuppressWarnings("unused")
	final TeamFolderFragment fragment;
	final FloatingActionMenu menu;

	FloatingMenuShowRunnable(TeamFolderFragment fragment,
			FloatingActionMenu menu) {
		this.fragment = fragment;
		this.menu = menu;
	}

	@Override
	public void run() {
		this.menu.inflateMenu(R.menu.menu_online_floating);
		this.menu.open(true);
	}
}
