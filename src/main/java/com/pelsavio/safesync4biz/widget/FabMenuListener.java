/*
 * Callbacks a FloatingActionMenu's listener gets when an item is clicked and when the menu opens,
 * closes or toggles.
 */
package com.pelsavio.safesync4biz.widget;

public interface FabMenuListener {

	public void onMenuItemClicked(int id);
	
	public void onMenuOpened(FloatingActionMenu menu);
	
	public void onMenuClosed(FloatingActionMenu menu);
	
	public void onMenuToggled(FloatingActionMenu menu);
	
}
