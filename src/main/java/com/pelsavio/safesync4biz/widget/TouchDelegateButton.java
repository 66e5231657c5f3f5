/*
 * A button whose tappable area is widened by per-side paddings read from XML. The paddings are
 * applied through a runnable posted to its parent when the button attaches to a window.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

public class TouchDelegateButton extends AppCompatButton
{
	/**
	 * Field initializers run after the superclass constructor, so getContext is available here;
	 * each side defaults to 0 dp.
	 */
	int touchPaddingLeft = AppUtils.dpToPx(getContext(), 0.0F);
	int touchPaddingTop = AppUtils.dpToPx(getContext(), 0.0F);
	int touchPaddingRight = AppUtils.dpToPx(getContext(), 0.0F);
	int touchPaddingBottom = AppUtils.dpToPx(getContext(), 0.0F);
	
	public TouchDelegateButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	@Override
    protected void onAttachedToWindow()
    {
	    super.onAttachedToWindow();
	    expandTouchArea();
    }

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TouchDelegateButton, 0, 0);
		
		// Indices 0 to 3 are left, top, right and bottom in the styleable's order, and missing
		// attributes keep the zero default.
		touchPaddingLeft = array.getDimensionPixelSize(0,
				touchPaddingLeft);
		touchPaddingTop = array.getDimensionPixelSize(1,
				touchPaddingTop);
		touchPaddingRight = array.getDimensionPixelSize(2,
				touchPaddingRight);
		touchPaddingBottom = array.getDimensionPixelSize(3,
				touchPaddingBottom);
		array.recycle();
	}
	
	private void expandTouchArea()
	{
		// The parent must be a View. Posting defers the work to the parent's message queue instead
		// of running it during attachment.
		View parent = (View)getParent();
		parent.post(new TouchDelegateRunnable(this, parent));
	}
}
