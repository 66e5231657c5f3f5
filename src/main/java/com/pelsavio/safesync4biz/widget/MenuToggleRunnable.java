/*
 * Calls toggle on a FloatingActionMenu with an expand flag fixed at construction.
 */
package com.pelsavio.safesync4biz.widget;

class MenuToggleRunnable implements Runnable {
	
	final FloatingActionMenu menu;
	final boolean expand;
	
	MenuToggleRunnable(FloatingActionMenu m, boolean e) {
		menu = m;
		expand = e;
	}

	@Override
	public void run() {
        menu.toggle(expand);
	}
	
}
