/*
 * Callbacks for a MainBlockLayout's block being added, toggled with its expanded state, or
 * removed.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.View;

public interface MainBlockListener {
	
	void onBlockAdded(MainBlockLayout layout, View main);
	
	void onBlockToggled(MainBlockLayout layout, View main, boolean expanded);
	
	void onBlockRemoved(MainBlockLayout layout, View main);

}
