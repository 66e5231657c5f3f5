/*
 * A RelativeLayout that slides in from the top when switched from GONE to VISIBLE and slides out
 * when switched from VISIBLE to GONE. Both animations are loaded once at construction and replayed
 * by the visibility override.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pelsavio.safesync4biz.R;

public class FolderSwitchLayout extends RelativeLayout
{
	private Animation inAnimation = null;
	private Animation outAnimation = null;
	
	public FolderSwitchLayout(Context context)
	{
		this(context, null);
	}
	
	public FolderSwitchLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAnimations();
	}
	
	@Override
	public void setVisibility(int visibility)
    {
		// Only changes between GONE and VISIBLE animate. Changes involving INVISIBLE, and calls
		// that keep the current visibility, apply without animation. The animation is started
		// before the new visibility is applied.
		if(visibility == RelativeLayout.VISIBLE && getVisibility() == RelativeLayout.GONE)
		{
			this.startAnimation(inAnimation);
		}
		else if(visibility == RelativeLayout.GONE && getVisibility() == RelativeLayout.VISIBLE)
		{
			this.startAnimation(outAnimation);
		}
		
	    super.setVisibility(visibility);
    }
	
    private void initAnimations()
    {
    	inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.folder_switch_layout_in_top);
    	outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.folder_switch_layout_out_top);
    }
}
