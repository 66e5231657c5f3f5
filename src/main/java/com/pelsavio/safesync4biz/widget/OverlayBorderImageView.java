/*
 * An ImageView that draws a rectangular stroke over its image while selected. Colour and width are
 * read from XML attributes, falling back to holo_blue_dark and a dimen resource.
 */
package com.pelsavio.safesync4biz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.R;

public class OverlayBorderImageView extends ImageView
{
	private int borderColor;
	private int borderWidth;
		
	public OverlayBorderImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.OverlayBorderImageView, 0, 0);
		
		// Indices 0 and 1 follow the attribute order of the OverlayBorderImageView styleable. The
		// typed array is recycled once both values are read.
		borderColor = array.getColor(0,
				getColorCompat(android.R.color.holo_blue_dark));
		borderWidth = array.getDimensionPixelSize(1,
				getDimenPixels(R.dimen.app_item_border));
		array.recycle();
	}
	
    private int getColorCompat(int id)
	{
		return ContextCompat.getColor(this.getContext(), id);
	}
	
	private int getDimenPixels(int id)
	{
		return getResources().getDimensionPixelSize(id);
	}
	
	@SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
	    super.onDraw(canvas);
	    
	    if(isSelected())
	    {
	    	Rect frame = canvas.getClipBounds();
	    	Paint paint = new Paint();
	    	paint.setColor(borderColor);
	    	paint.setStyle(Paint.Style.STROKE);
	    	paint.setStrokeWidth(borderWidth);
	    	// A stroke straddles the rectangle edge, so insetting by half the width keeps the
	    	// whole border inside the clip, e.g. width 6 insets 3 on each side.
	    	frame.left += (borderWidth / 2);
	    	frame.top += (borderWidth / 2);
	    	frame.right -= (borderWidth / 2);
	    	frame.bottom -= (borderWidth / 2);
	    	canvas.drawRect(frame, paint);
	    }
    }
}
