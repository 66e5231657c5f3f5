/*
 * A TextView that fades in when switched from GONE to VISIBLE and fades out when switched from
 * VISIBLE to GONE, using two animations loaded once at construction.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

public class ViewerName extends TextView
{
	private Animation fadeInAnimation = null;
	private Animation fadeOutAnimation = null;
	
	public ViewerName(Context context)
	{
		this(context, null);
	}
	
	public ViewerName(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAnimations();
	}
	
	@Override
	public void setVisibility(int visibility)
    {
		// Changes involving INVISIBLE, and calls that keep the current visibility, skip the
		// animation. The fade starts before the new visibility is applied.
		if(visibility == TextView.VISIBLE && getVisibility() == TextView.GONE)
		{
			this.startAnimation(fadeInAnimation);
		}
		else if(visibility == TextView.GONE && getVisibility() == TextView.VISIBLE)
		{
			this.startAnimation(fadeOutAnimation);
		}
		
	    super.setVisibility(visibility);
    }
	
    private void initAnimations()
    {
    	fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.viewer_name_fade_in);
    	fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.viewer_name_fade_out);
    }
}
