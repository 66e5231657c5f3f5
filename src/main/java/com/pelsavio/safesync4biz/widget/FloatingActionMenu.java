package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

/**
 * Floating action button that expands into a column of smaller buttons with labels, one per item
 * of a menu resource. Children 0 to buttonCount - 2 are the item buttons from top to bottom, child
 * buttonCount - 1 is the menu button, and the labels follow after them.
 */
public class FloatingActionMenu extends ViewGroup implements View.OnClickListener
{
	/**
	 * Delay in ms between two buttons while the menu opens or closes.
	 */
	int animationDelay = 50;
	int buttonCount = 0;
	boolean opened = false;
	boolean animating = false;
	FabMenuListener menuListener = null;
	Handler uiHandler = null;
	
	private boolean labelsHidden = false;
	private final FloatingActionButton menuButton;
	private final int buttonSpacing;
	private final int labelMargin;
	private final int miniSize;
	private final int fillColor;
	private final int pressedColor;
	
	public FloatingActionMenu(Context context)
	{
		this(context, null);
	}
	
	public FloatingActionMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		uiHandler = new Handler();
		buttonSpacing = AppUtils.dpToPx(context, 8.0F);
		labelMargin = AppUtils.dpToPx(context, 8.0F);
		miniSize = AppUtils.dpToPx(context, 40.0F);
		
		TypedValue accent = new TypedValue();
		if(context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true))
			fillColor = accent.data;
		else
			fillColor = 0xFFFF4081;
		// The pressed colour is the fill colour darkened by a fifth.
		pressedColor = Color.rgb(Color.red(fillColor) * 4 / 5, Color.green(fillColor) * 4 / 5, Color.blue(fillColor) * 4 / 5);
		
		menuButton = new FloatingActionButton(context, AppUtils.dpToPx(context, 56.0F), fillColor, pressedColor);
		menuButton.setImageResource(android.R.drawable.ic_input_add);
		menuButton.setOnClickListener(this);
		addView(menuButton);
		buttonCount = 1;
	}
	
	public void setMenuEventListener(FabMenuListener listener)
	{
		menuListener = listener;
	}
	
	/**
	 * Replaces the item buttons with one button per visible item of menuRes: the button takes the
	 * item's id and icon, and its label the item's title. The new buttons start hidden.
	 */
	public void inflateMenu(int menuRes)
	{
		uiHandler.removeCallbacksAndMessages(null);
		removeAllViews();
		addView(menuButton);
		
		Menu menu = new PopupMenu(getContext(), this).getMenu();
		new MenuInflater(getContext()).inflate(menuRes, menu);
		
		int index = 0;
		for(int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if(!item.isVisible())
				continue;
			
			FloatingActionButton fab = new FloatingActionButton(getContext(), miniSize, fillColor, pressedColor);
			fab.setId(item.getItemId());
			fab.setImageDrawable(item.getIcon());
			fab.setVisibility(View.INVISIBLE);
			fab.setOnClickListener(this);
			addView(fab, index++);
			
			CharSequence title = item.getTitle();
			if(title != null && title.length() > 0)
			{
				FloatingActionLabel label = new FloatingActionLabel(getContext(), fab);
				label.setText(title);
				label.setVisibility(View.INVISIBLE);
				label.setOnClickListener(new FabClickListener(fab));
				fab.setTag(R.id.fab_label, label);
				addView(label);
			}
		}
		
		buttonCount = index + 1;
		opened = false;
		animating = false;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == menuButton)
		{
			if(animating)
				return;
			// The listener decides how a closed menu opens; an open menu closes itself.
			if(menuListener != null)
				menuListener.onMenuToggled(this);
			if(opened || menuListener == null)
				uiHandler.post(new MenuToggleRunnable(this, true));
		}
		else if(menuListener != null)
		{
			menuListener.onMenuItemClicked(v.getId());
		}
	}
	
	/**
	 * Shows the item buttons from the bottom up. MenuShowRunnable marks the menu opened when it
	 * reaches the top one.
	 */
	public void open(boolean animate)
	{
		if(opened || buttonCount < 2)
			return;
		
		uiHandler.removeCallbacksAndMessages(null);
		animating = true;
		int delay = 0;
		for(int i = buttonCount - 2; i >= 0; i--)
		{
			FloatingActionButton fab = (FloatingActionButton) getChildAt(i);
			uiHandler.postDelayed(new MenuShowRunnable(this, fab, animate), delay);
			if(animate)
				delay += animationDelay;
		}
	}
	
	/**
	 * Hides the item buttons from the top down. MenuHideRunnable marks the menu closed when it
	 * reaches the bottom one.
	 */
	public void close(boolean animate)
	{
		if((!opened && !animating) || buttonCount < 2)
			return;
		
		uiHandler.removeCallbacksAndMessages(null);
		animating = true;
		int delay = 0;
		for(int i = 0; i <= buttonCount - 2; i++)
		{
			FloatingActionButton fab = (FloatingActionButton) getChildAt(i);
			uiHandler.postDelayed(new MenuHideRunnable(this, fab, animate), delay);
			if(animate)
				delay += animationDelay;
		}
	}
	
	public void toggle(boolean animate)
	{
		if(opened)
			close(animate);
		else
			open(animate);
	}
	
	public boolean isOpened()
	{
		return opened;
	}
	
	boolean areLabelsHidden()
	{
		return labelsHidden;
	}
	
	/**
	 * Shows the menu button again after hideMenu.
	 */
	public void showMenu(boolean animate)
	{
		menuButton.show(animate);
	}
	
	/**
	 * Closes the menu and hides the menu button.
	 */
	public void hideMenu(boolean animate)
	{
		close(animate);
		menuButton.hide(animate);
	}
	
	/**
	 * The menu closes without animation and is laid out again for the new screen size.
	 */
	public void onOrientationChanged()
	{
		close(false);
		requestLayout();
	}
	
	/**
	 * Moves the whole menu up by height, over duration ms, e.g. to clear a bar at the bottom.
	 */
	public void slideUp(int height, long duration)
	{
		animate().translationY(-height).setDuration(duration);
	}
	
	/**
	 * Moves the menu back to its place after slideUp.
	 */
	public void slideDown(int height, long duration)
	{
		animate().translationY(0).setDuration(duration);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int buttonsWidth = 0;
		int labelsWidth = 0;
		int height = 0;
		
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			
			if(i < buttonCount)
			{
				buttonsWidth = Math.max(buttonsWidth, child.getMeasuredWidth());
				height += child.getMeasuredHeight();
				if(i < buttonCount - 1)
					height += buttonSpacing;
			}
			else
			{
				labelsWidth = Math.max(labelsWidth, child.getMeasuredWidth() + labelMargin);
			}
		}
		
		int width = buttonsWidth + labelsWidth + getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int right = r - l - getPaddingRight();
		int bottom = b - t - getPaddingBottom();
		
		// The menu button sits in the bottom right corner; the item buttons are centred above it.
		int centerX = right - menuButton.getMeasuredWidth() / 2;
		menuButton.layout(right - menuButton.getMeasuredWidth(), bottom - menuButton.getMeasuredHeight(), right, bottom);
		
		int nextBottom = bottom - menuButton.getMeasuredHeight() - buttonSpacing;
		for(int i = buttonCount - 2; i >= 0; i--)
		{
			View fab = getChildAt(i);
			int left = centerX - fab.getMeasuredWidth() / 2;
			int top = nextBottom - fab.getMeasuredHeight();
			fab.layout(left, top, left + fab.getMeasuredWidth(), nextBottom);
			
			View label = (View) fab.getTag(R.id.fab_label);
			if(label != null)
			{
				int labelRight = left - labelMargin;
				int labelTop = top + (fab.getMeasuredHeight() - label.getMeasuredHeight()) / 2;
				label.layout(labelRight - label.getMeasuredWidth(), labelTop, labelRight, labelTop + label.getMeasuredHeight());
			}
			nextBottom = top - buttonSpacing;
		}
	}
}
