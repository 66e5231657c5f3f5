/*
 * Supplies the drawable shown on each image tab, looked up by position.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.drawable.Drawable;

public interface TabIconProvider
{
	Drawable getTabIcon(int position);
}
