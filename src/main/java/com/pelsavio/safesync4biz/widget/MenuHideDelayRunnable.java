/*
 * Reports a menu closing to its listener, and MenuHideRunnable posts it only when that listener is
 * set.
 */
package com.pelsavio.safesync4biz.widget;

class MenuHideDelayRunnable implements Runnable {
	
	final MenuHideRunnable parent;
	
	MenuHideDelayRunnable(MenuHideRunnable m) {
		parent = m;
	}

	@Override
	public void run() {
		parent.menu.menuListener.onMenuClosed(parent.menu);
	}

}
