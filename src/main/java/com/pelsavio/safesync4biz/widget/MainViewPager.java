/*
 * A ViewPager whose swiping can be switched off, and which holds a SwipeRefreshLayout reference
 * for its touch listener. With paging disabled, both touch callbacks return false, so the pager
 * neither scrolls nor intercepts touches from its children.
 */
package com.pelsavio.safesync4biz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager
{
	public boolean pagingEnabled = true;
	SwipeRefreshLayout refreshLayout = null;
	
	public MainViewPager(Context context)
	{
		this(context, null);
	}
	
	public MainViewPager(Context context, AttributeSet attrs)
    {
	    super(context, attrs);
	    initTouchListener();
    }

	@Override
	@SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
	{
		if(!pagingEnabled)
			return false;
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(!pagingEnabled)
			return false;
		
		return super.onInterceptTouchEvent(event);
	}
	
	public void setPagingEnabled(boolean enable)
	{
		pagingEnabled = enable;
	}
	
	public void setRefreshLayout(SwipeRefreshLayout layout)
	{
		refreshLayout = layout;
	}
	
	private void initTouchListener()
	{
		// The listener returns false, so events still reach onTouchEvent after it toggles the
		// refresh layout.
		setOnTouchListener(new PagingTouchListener(this));
	}
}
