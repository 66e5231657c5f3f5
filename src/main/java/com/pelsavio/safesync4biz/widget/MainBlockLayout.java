/*
 * A full-size overlay block that zooms in over the area below the action bar and zooms out when
 * hidden, with its top margin and background chosen on each show call. show and hide gate on
 * visibility: show runs only while the block is INVISIBLE and only for a different target, and
 * hide runs only while VISIBLE, leaving it INVISIBLE for the next show. Animation start and end go
 * to listener objects built around this layout. A click on the block reports the current target to
 * the registered MainBlockListener.
 */
package com.pelsavio.safesync4biz.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

public class MainBlockLayout extends FrameLayout implements View.OnClickListener
{
	private long animDuration = 0;
	private Animation zoomInAnimation = null;
	private Animation zoomOutAnimation = null;
	
	View targetView = null;
	MainBlockListener eventListener = null;
	
	boolean interactive = false;
	boolean active = false;
	
	public MainBlockLayout(Context context)
	{
		this(context, null);
	}
	
	public MainBlockLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupAnimations();
	}

	private void setupAnimations()
	{
		// The resource duration overrides whatever the animation XML declares, so both zooms run
		// for the same time that getAnimDuringTime reports.
		animDuration = getResources().getInteger(R.integer.block_anim_duration);
		zoomInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.block_layout_zoom_in);
		zoomInAnimation.setAnimationListener(new BlockStartListener(this));
		
		zoomOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.block_layout_zoom_out);
		zoomOutAnimation.setAnimationListener(new BlockEndListener(this));
		
		zoomInAnimation.setDuration(animDuration);
		zoomOutAnimation.setDuration(animDuration);
		
		this.setOnClickListener(this);
	}
	
	public void setOnEventListener(MainBlockListener listener)
	{
		eventListener = listener;
	}
	
	@Override
    public void onClick(View v)
    {
		if(eventListener != null && targetView != null)
			eventListener.onBlockRemoved(this, targetView);
    }
	
	/**
	 * Clearing the target lets a later show with the same view pass the guard again; hide alone
	 * does not clear it.
	 */
	final void reset()
	{
		targetView = null;
		interactive = false;
	}
	
	@TargetApi(16)
    public void show(View view, Drawable actionBarBg, boolean hideActionBar, boolean interactive)
	{
		if(view == targetView || getVisibility() != View.INVISIBLE)
			return;
		
		targetView = view;
		this.interactive = interactive;
		
		// RelativeLayout params are set here, so the block's parent is expected to be a
		// RelativeLayout. The top margin keeps the action bar height uncovered unless
		// hideActionBar is true.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int margin = (hideActionBar ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.app_actionbar_height));
		layoutParams.setMargins(0, margin, 0, 0);
		setLayoutParams(layoutParams);
		
		if(actionBarBg != null)
		{
			// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
			if(AppUtils.isSdkVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN))
				setBackground(actionBarBg);
			else
				setBackgroundDrawable(actionBarBg);
		}
		else
			setBackgroundColor(Color.WHITE);
		
		startAnimation(zoomInAnimation);
		setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		if(getVisibility() == View.VISIBLE)
		{
			startAnimation(zoomOutAnimation);
			setVisibility(View.INVISIBLE);
		}
	}
	
	public long getAnimDuringTime()
	{
		return animDuration;
	}
	
	public boolean isActive()
	{
		return active;
	}
}
