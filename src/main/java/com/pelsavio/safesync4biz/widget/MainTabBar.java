/*
 * A horizontally scrolling tab strip bound to a ViewPager, with one equal-width text or image tab
 * per adapter page. setViewPager builds the tabs and attaches a sync listener to the pager, and
 * every tab shares one click listener. The current tab is drawn fully opaque while the others use
 * a dimmed alpha read from resources. A fragment-to-position map filled by registerFragments lets
 * callers put a notify badge on a given fragment's tab. Changes between GONE and VISIBLE slide the
 * bar in or out from the top.
 */
package com.pelsavio.safesync4biz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * a dynamical tab bar, can be image and text item.
 *
 */
public class MainTabBar extends HorizontalScrollView
{
	ViewPager viewPager = null;
	ViewPager.OnPageChangeListener pageChangeListener = null;
	private ViewPager.OnPageChangeListener syncListener = null;
	private TabIconProvider iconProvider = null;
	TabStrip tabStrip = null;
	
	private WindowManager windowManager = null;//get default display metrics
	private int scrollOffset;
	/**
	 * Alpha for unselected tabs, read as a float from a dimen resource in the constructor.
	 */
	private float inactiveAlpha = 1.0f;
	
	private Animation showAnimation = null;
	private Animation hideAnimation = null;
	
	//fragment -> tab position
	private final Map fragmentPositions = Collections.synchronizedMap(new HashMap());	
	
	public MainTabBar(Context context)
	{
		this(context, null);
	}
	
	public MainTabBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public MainTabBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		TypedValue alphaValue = new TypedValue();
		getContext().getResources().getValue(R.dimen.main_tab_alpha, alphaValue, true);
		inactiveAlpha = alphaValue.getFloat();
		
		initAnimations();
		
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		
		int scrollOffsetDp = 24;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 24 dp converted to pixels, e.g. density 2.0 gives 48 px. scrollToTab leaves this gap to
		// the left of the selected tab.
		scrollOffset = (int) (scrollOffsetDp * displayMetrics.density);
		
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void setCustomTabColorizer(TabColorizer tabColorizer)
	{
		tabStrip.setColorProvider(tabColorizer);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		pageChangeListener = listener;
	}
	
	public void setViewPager(ViewPager vp, TabIconProvider provider, boolean isImage)
	{
		// Old tabs and the previous pager's sync listener are removed first, so a second call
		// neither duplicates tabs nor leaves the old pager driving this bar. Passing a null pager
		// just empties the bar.
		tabStrip.removeAllViews();
		if(viewPager != null && syncListener != null)
			viewPager.removeOnPageChangeListener(syncListener);
		syncListener = null;
		this.viewPager = vp;
		this.iconProvider = provider;
		
		if(viewPager != null)
		{
			syncListener = new ViewPagerSyncListener(this);
			viewPager.addOnPageChangeListener(syncListener);
			PagerAdapter adapter = viewPager.getAdapter();
			OnClickListener tabClickListener = new TabClickListener(this);
			// Every tab gets the same width, computed once from the screen width and the page
			// count.
			int width = calcTabWidth(adapter);
			
			if(isImage)
				addImageTabs(adapter, tabClickListener, width);
			else
				addTextTabs(adapter, tabClickListener, width);
		}
	}

	public void updateTabWidths()
	{
		// Requires setViewPager to have set a pager. It recomputes the equal width and applies it
		// to every existing tab.
		int width = calcTabWidth(viewPager.getAdapter());
		
		for(int i=0; i < tabStrip.getChildCount(); i++)
		{
			RelativeLayout tab = (RelativeLayout)tabStrip.getChildAt(i);
			
			if(tab != null)
			{
				ViewGroup.LayoutParams params = tab.getLayoutParams();
				params.width = width;
				tab.setLayoutParams(params);
			}
		}
	}
	
	//map each fragment found by its switcher tag to its tab position.
	public void registerFragments(FragmentManager fm)
	{
		// Requires a pager with an adapter. Positions with no fragment under their switcher tag
		// are skipped, and a fragment found again overwrites its earlier position.
		int count = viewPager.getAdapter().getCount();
		
		for(int i=0; i < count; i++)
		{
			Fragment fragment = fm.findFragmentByTag(AppUtils.getSwitcherTag(i));
			
			if(fragment != null)
				fragmentPositions.put(fragment, Integer.valueOf(i));
		}
	}
	
	//set notify text for target fragment.
	public void setTabNotifyText(Fragment fragment, String text)
	{
		if(fragment == null)
			return;
		
		// Unregistered fragments, or ones stored at a negative position, are ignored. The stored
		// position is used directly as the tab's child index.
		Integer fragmentPos = (Integer)fragmentPositions.get(fragment);
		
		if(fragmentPos == null || fragmentPos < 0)
			return;
		
		int tabIndex = (Integer)fragmentPos;
		RelativeLayout tab = (RelativeLayout)tabStrip.getChildAt(tabIndex);
		TextView tabNotifyView = (TextView)tab.findViewById(R.id.tab_notifyview);
		
		if(tabNotifyView != null)
		{
			// A null text clears and hides the badge; any non-null text is set and shown.
			if(text == null)
			{
				tabNotifyView.setText("");
				tabNotifyView.setVisibility(View.GONE);
			}else{
				tabNotifyView.setText(text);
				tabNotifyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private int calcTabWidth(PagerAdapter adapter)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width divided by page count, e.g. 1080 px over 4 pages gives 270 px. Integer
		// division drops the remainder, and the adapter must report at least one page.
		return displayMetrics.widthPixels / adapter.getCount();
	}
	
	@SuppressLint("InflateParams")
    private void addTextTabs(PagerAdapter adapter, OnClickListener tabClickListener, int tabWidth)
	{
		for(int i=0; i< adapter.getCount(); i++)
		{
			// Inflated without a parent, so the tab's layout params come from the addView call
			// below with the computed width.
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.main_tab_text_item, null);
			TextView tabText = (TextView)tab.findViewById(R.id.tab_textview);
			tabText.setText(adapter.getPageTitle(i));
			//use root layout as event handler.
			tab.setOnClickListener(tabClickListener);
			tabStrip.addView(tab, tabWidth, LayoutParams.MATCH_PARENT);
		}
	}
	
	@SuppressLint("InflateParams")
    private void addImageTabs(PagerAdapter adapter, OnClickListener tabClickListener, int tabWidth)
	{
		for(int i=0; i< adapter.getCount(); i++)
		{
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.main_tab_image_item, null);
			ImageView tabImage = (ImageView)tab.findViewById(R.id.tab_imageview);
			// Image tabs need a non-null iconProvider, which is asked for one drawable per
			// position.
			tabImage.setImageDrawable(iconProvider.getTabIcon(i));
			tab.setOnClickListener(tabClickListener);
			tabStrip.addView(tab, tabWidth, LayoutParams.MATCH_PARENT);
		}
	}
	
	@Override
    protected void onAttachedToWindow()
    {
	    super.onAttachedToWindow();
	    
	    // On attach, the pager's current page is reflected right away without waiting for a page
	    // change event.
	    if(viewPager != null)
	    {
	    	setTabAlpha(viewPager.getCurrentItem());
	    	scrollToTab(viewPager.getCurrentItem(), 0);
	    }
    }

	void scrollToTab(int tabIndex, int positionOffset)
	{
		final int count = tabStrip.getChildCount();
		
		if(count == 0 || tabIndex < 0 || tabIndex >= count)
			return;
		
		View selectedChild = tabStrip.getChildAt(tabIndex);
		
		if(selectedChild != null)
		{
			// The target is the tab's left edge plus the offset, less scrollOffset except for the
			// first tab at zero offset. For example, tab left 540 px, offset 0 and scrollOffset 48
			// give 492. Indices out of range do nothing.
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			
			if(tabIndex > 0 || positionOffset > 0)
				targetScrollX -= scrollOffset;
			
			scrollTo(targetScrollX, 0);
		}
	}
	
	@Override
	public void setVisibility(int visibility)
    {
		if(visibility == HorizontalScrollView.VISIBLE && getVisibility() == HorizontalScrollView.GONE)
			startAnimation(showAnimation);
		else if(visibility == HorizontalScrollView.GONE && getVisibility() == HorizontalScrollView.VISIBLE)
			startAnimation(hideAnimation);
		
	    super.setVisibility(visibility);
    }
	
	/**
	 * An index outside the tab range dims every tab.
	 */
	final void setTabAlpha(int tabIndex)
	{
		for(int i=0; i < tabStrip.getChildCount(); i++)
		{
			View tab = tabStrip.getChildAt(i);
			
			if(i == tabIndex)
				tab.setAlpha(1.0f);
			else
				tab.setAlpha(inactiveAlpha);
		}
	}
	
	private void initAnimations()
	{
		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sliding_tab_layout_in_top);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sliding_tab_layout_out_top);
	}
}
