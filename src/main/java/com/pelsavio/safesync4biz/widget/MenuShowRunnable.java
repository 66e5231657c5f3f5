/*
 * Shows one menu button and, unless the menu hides labels, its hidden label. When the button is
 * the menu's first child, the menu is marked open and no longer animating, and any listener is
 * told at once.
 */
package com.pelsavio.safesync4biz.widget;

import com.pelsavio.safesync4biz.R;

class MenuShowRunnable implements Runnable {

	final FloatingActionMenu menu;
	final FloatingActionButton fab;
	final boolean animate;
	
	MenuShowRunnable(FloatingActionMenu m, FloatingActionButton b, boolean a) {
		menu = m;
		fab = b;
		animate = a;
	}

    @Override
    public void run() {
        fab.show(animate);
        if (!menu.areLabelsHidden()) {
            FloatingActionLabel label = (FloatingActionLabel) fab.getTag(R.id.fab_label);
            if (label != null && label.isHidden()) {
                label.show(animate);
            }
        }
        if (menu.getChildAt(0) == fab) {
        	menu.animating = false;
        	menu.opened = true;
        	if (menu.menuListener != null) {
        		menu.menuListener.onMenuOpened(menu);
        	}
        }            
    }

}
