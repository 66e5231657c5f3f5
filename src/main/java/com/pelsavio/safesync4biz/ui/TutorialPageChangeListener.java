/*
 * Updates the tutorial page indicator dots. Each selected page turns its dot to the selected
 * drawable and the previous one back to normal, with currentPage holding the last selected index.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavio.safesync4biz.R;

class TutorialPageChangeListener implements ViewPager.OnPageChangeListener
{
	final TutorialActivity activity;
	final LinearLayout layout;

	TutorialPageChangeListener( TutorialActivity activity, LinearLayout layout )
	{
		this.activity = activity;
		this.layout = layout;
	}
	
	@Override
	public void onPageScrolled( int arg0, float arg1, int arg2 )
	{
	}

	@Override
	public void onPageScrollStateChanged( int state )
	{
	}

	@Override
	public void onPageSelected( int page )
	{
		// getChildAt returns null for an index outside the layout, so missing dots are skipped;
		// moving from page 0 to 1 resets dot 0 and highlights dot 1.
		ImageView imageView = (ImageView) layout.getChildAt( activity.currentPage );
		if ( imageView != null )
		{
			imageView.setBackgroundResource( R.drawable.tutorial_indicator_normal );
		}
		imageView = (ImageView) layout.getChildAt( page );
		if ( imageView != null )
		{
			imageView.setBackgroundResource( R.drawable.tutorial_indicator_selected );
		}
		activity.currentPage = page;
	}
}
