/*
 * Supplies indicator and divider colours per tab position for the tab strip.
 */
package com.pelsavio.safesync4biz.widget;

public interface TabColorizer
{
	int getIndicatorColor(int position);
	
	int getDividerColor(int position);
}
