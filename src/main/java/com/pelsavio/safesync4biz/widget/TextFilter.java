/*
 * Abstract named test of whether text matches, given whether that text is an addition.
 */
package com.pelsavio.safesync4biz.widget;

public abstract class TextFilter {
	
	protected String name;

	public String getName() {
		return name;
	}

	public abstract boolean matches(CharSequence source, boolean isAddition);

}
