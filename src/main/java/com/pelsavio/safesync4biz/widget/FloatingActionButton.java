/*
 * Draws a floating action button as stacked drawables: an optional shadow circle under an oval
 * fill whose paint colour switches between fillColor and pressedColor. Measuring ignores the
 * parent and sizes the view to the circle plus twice the shadow radius and offset; the centre
 * helpers use that full size. Touches go to a GestureDetector first, and on release or cancel the
 * fill colour is restored and any label stored under the fab_label tag is told too. Click
 * listeners are wrapped in FabClickListener, and show and hide scale the button from its centre.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

/**
 * Round button of a FloatingActionMenu: a filled circle with a drop shadow and a centred icon.
 * The view is larger than the circle by the shadow's extent on each side.
 */
public class FloatingActionButton extends ImageButton
{
	static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/**
	 * Length of the show and hide scale animations, in milliseconds.
	 */
	private static final long SHOW_HIDE_DURATION = 200;
	
	int fillColor;
	int pressedColor;
	int shadowRadius;
	int shadowXOffset;
	int shadowYOffset;
	int shadowColor = 0x66000000;
	/**
	 * Called through FabClickListener, with this button as the view.
	 */
	View.OnClickListener clickListener = null;
	
	private final int circleSize;
	private FabShadowDrawable fillDrawable = null;
	private final GestureDetector gestureDetector;
	
	FloatingActionButton(Context context, int circleSize, int fillColor, int pressedColor)
	{
		super(context);
		this.circleSize = circleSize;
		this.fillColor = fillColor;
		this.pressedColor = pressedColor;
		// These are pixel sizes converted from dp, so the shadow margin scales with screen
		// density.
		shadowRadius = AppUtils.dpToPx(context, 4.0F);
		shadowXOffset = AppUtils.dpToPx(context, 1.0F);
		shadowYOffset = AppUtils.dpToPx(context, 3.0F);
		gestureDetector = new GestureDetector(context, new FabGestureListener(this));
		setScaleType(ScaleType.CENTER);
		setPadding(0, 0, 0, 0);
		updateBackground();
	}
	
	private void updateBackground()
	{
		// A fresh fill drawable replaces the old one on each call, starting at fillColor.
		// onActionDown and onActionUp recolour whichever drawable is current.
		fillDrawable = new FabShadowDrawable(this, new OvalShape());
		fillDrawable.getPaint().setColor(fillColor);
		Drawable background;
		// LayerDrawable paints in array order, so the shadow circle sits under the fill.
		if(hasShadow())
			background = new LayerDrawable(new Drawable[] { new FabCircleDrawable(this), fillDrawable });
		else
			background = new LayerDrawable(new Drawable[] { fillDrawable });
		setBackgroundDrawable(background);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(calculateWidth(), calculateHeight());
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		clickListener = listener;
		// The caller's listener is kept in clickListener, and super gets the wrapper instead. A
		// null listener still installs the wrapper.
		super.setOnClickListener(new FabClickListener(this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A press that does not end in a tap is released here as well.
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			// The tag may be unset, so the label is optional.
			FloatingActionLabel label = (FloatingActionLabel) getTag(R.id.fab_label);
			if(label != null)
				label.onActionUp();
			onActionUp();
		}
		return super.onTouchEvent(event);
	}
	
	public boolean hasShadow()
	{
		return shadowRadius > 0;
	}
	
	int getCircleSize()
	{
		return circleSize;
	}
	
	int calculateWidth()
	{
		// For circleSize 100, shadowRadius 8 and shadowXOffset 2, the width is 100 + (8 + 2) * 2 =
		// 120 pixels. Without a shadow it is just 100.
		return circleSize + (hasShadow() ? (shadowRadius + Math.abs(shadowXOffset)) * 2 : 0);
	}
	
	int calculateHeight()
	{
		return circleSize + (hasShadow() ? (shadowRadius + Math.abs(shadowYOffset)) * 2 : 0);
	}
	
	float calculateCenterX()
	{
		return calculateWidth() / 2f;
	}
	
	float calculateCenterY()
	{
		return calculateHeight() / 2f;
	}
	
	void onActionDown()
	{
		fillDrawable.getPaint().setColor(pressedColor);
		invalidate();
	}
	
	void onActionUp()
	{
		fillDrawable.getPaint().setColor(fillColor);
		invalidate();
	}
	
	boolean isHidden()
	{
		return getVisibility() != View.VISIBLE;
	}
	
	void show(boolean animate)
	{
		// A button that is already shown is left alone, so repeated calls start no animation.
		if(isHidden())
		{
			if(animate)
				startAnimation(createScaleAnimation(0f, 1f));
			setVisibility(View.VISIBLE);
		}
	}
	
	void hide(boolean animate)
	{
		if(!isHidden())
		{
			if(animate)
				startAnimation(createScaleAnimation(1f, 0f));
			// INVISIBLE keeps the button's layout space, unlike GONE.
			setVisibility(View.INVISIBLE);
		}
	}
	
	private static Animation createScaleAnimation(float from, float to)
	{
		Animation animation = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(SHOW_HIDE_DURATION);
		return animation;
	}
}
