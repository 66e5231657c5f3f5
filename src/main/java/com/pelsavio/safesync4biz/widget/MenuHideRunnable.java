/*
 * Hides one menu button and, unless the menu hides labels, its visible label. When the button is
 * the menu child at index buttonCount - 2, the menu is marked closed and no longer animating, and
 * any listener is told after a delay.
 */
package com.pelsavio.safesync4biz.widget;

import com.pelsavio.safesync4biz.R;

class MenuHideRunnable implements Runnable {

	final FloatingActionMenu menu;
	final FloatingActionButton fab;
	final boolean animate;
	
	MenuHideRunnable(FloatingActionMenu m, FloatingActionButton b, boolean a) {
		menu = m;
		fab = b;
		animate = a;
	}

    @Override
    public void run() {
        fab.hide(animate);
        if (!menu.areLabelsHidden()) {
            FloatingActionLabel label = (FloatingActionLabel) fab.getTag(R.id.fab_label);
            if (label != null && !label.isHidden()) {
                label.hide(animate);
            }
        }
        if (menu.getChildAt(menu.buttonCount - 2) == fab) {
        	menu.animating = false;
        	menu.opened = false;
        	if (menu.menuListener != null) {
        		// Falls back to 100 ms when the menu's delay is zero or less.
        		int delay = menu.animationDelay > 0? menu.animationDelay : 100;
        		menu.uiHandler.postDelayed(new MenuHideDelayRunnable(this), delay);
        	}
        }
    }

}
