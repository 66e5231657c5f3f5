package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.animation.Animation;

/**
 * The app's action bar. It can animate in when going from GONE to VISIBLE and out on the reverse
 * change, once animations are set. Its layout height must be an explicit pixel value, because the
 * list header spacing reads it.
 */
public class AppActionBar extends Toolbar
{
	private Animation showAnimation = null;
	private Animation hideAnimation = null;
	
	public AppActionBar(Context context)
	{
		super(context);
	}
	
	public AppActionBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AppActionBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void setToggleAnimations(Animation showAnimation, Animation hideAnimation)
	{
		this.showAnimation = showAnimation;
		this.hideAnimation = hideAnimation;
	}
	
	@Override
	public void setVisibility(int visibility)
    {
		// Only GONE<->VISIBLE changes are animated; the old visibility is read before super
		// changes it.
		if(visibility == Toolbar.VISIBLE && getVisibility() == Toolbar.GONE && showAnimation != null)
			startAnimation(showAnimation);
		else if(visibility == Toolbar.GONE && getVisibility() == Toolbar.VISIBLE && hideAnimation != null)
			startAnimation(hideAnimation);
		
	    super.setVisibility(visibility);
    }
}
