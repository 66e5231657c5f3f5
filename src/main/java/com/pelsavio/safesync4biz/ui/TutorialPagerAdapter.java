/*
 * Supplies the tutorial ViewPager with the page views held in the activity's pageViews list, one
 * page per entry, and fills each page's message text from HTML string resources.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;

class TutorialPagerAdapter extends PagerAdapter
{
	final TutorialActivity activity;

	TutorialPagerAdapter( TutorialActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		return activity.pageViews.size();
	}

	@Override
	public boolean isViewFromObject( View arg0, Object arg1 )
	{
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		View pageView = (View) activity.pageViews.get( position );
		TextView textView = (TextView) pageView.findViewById( R.id.tvTutorialMsg );
		// Only positions 0 to 2 get text; a page at any other position keeps whatever text its
		// layout has.
		switch ( position )
		{
			case 0:
				textView.setText( Html.fromHtml( activity.getString( R.string.tutorial_1 ) ) );
				break;
			case 1:
				textView.setText( Html.fromHtml( activity.getString( R.string.tutorial_2 ) ) );
				break;
			case 2:
				textView.setText( Html.fromHtml( activity.getString( R.string.tutorial_3 ) ) );
				break;
		}
		// The view is inserted at index 0 and returned as its own key, which isViewFromObject
		// matches by identity.
		container.addView( (View) activity.pageViews.get( position ), 0 );
		return activity.pageViews.get( position );
	}

	@Override
	public void destroyItem( View container, int position, Object object )
	{
		( (ViewGroup) container ).removeView( (View) object );
	}
}
