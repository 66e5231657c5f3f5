package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * Search view used as the action view of the search menu item
 * (app:actionViewClass="com.pelsavio.safesync4biz.widget.AppSearchView").
 */
public class AppSearchView extends SearchView
{
	public AppSearchView(Context context)
	{
		super(context);
	}
	
	public AppSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AppSearchView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
