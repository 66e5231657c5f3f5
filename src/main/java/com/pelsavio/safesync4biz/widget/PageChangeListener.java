/*
 * Callbacks for a page being selected, unselected, added or removed, each given the page's
 * position.
 */
package com.pelsavio.safesync4biz.widget;

public interface PageChangeListener {
	
	void onPageSelected(int position);
	
	void onPageUnselected(int position);
	
	void onPageAdded(int position);
	
	void onPageRemoved(int position);

}
