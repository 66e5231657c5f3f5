/*
 * A single-line label beside a menu button that shares its press state: touches pass through a
 * gesture detector, and an up or cancel event restores the normal fill on both label and button.
 * The background stacks LabelBackgroundDrawable under a rounded fill that is inset by the shadow
 * room, the same room the padding adds. show and hide fade while switching between VISIBLE and
 * INVISIBLE.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pelsavio.safesync4biz.util.AppUtils;

/**
 * Title shown to the left of a menu button. Pressing or clicking it acts as pressing or clicking
 * its button.
 */
public class FloatingActionLabel extends TextView
{
	static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/**
	 * Fade length in ms for show and hide.
	 */
	private static final long SHOW_HIDE_DURATION = 200;
	
	final FloatingActionButton fab;
	int fillColor = 0xFF444444;
	int pressedColor = 0xFF666666;
	int shadowRadius;
	int shadowXOffset;
	int shadowYOffset;
	int shadowColor = 0x66000000;
	float cornerRadius;
	/**
	 * Right and bottom edges of the filled area, set from the view size in onSizeChanged.
	 */
	float rectRight;
	float rectBottom;
	
	private final GradientDrawable fillDrawable = new GradientDrawable();
	private final GestureDetector gestureDetector;
	
	FloatingActionLabel(Context context, FloatingActionButton button)
	{
		super(context);
		fab = button;
		shadowRadius = AppUtils.dpToPx(context, 2.0F);
		shadowXOffset = AppUtils.dpToPx(context, 1.0F);
		shadowYOffset = AppUtils.dpToPx(context, 1.0F);
		cornerRadius = AppUtils.dpToPx(context, 3.0F);
		gestureDetector = new GestureDetector(context, new LabelGestureListener(this));
		
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setSingleLine(true);
		// Shadow room per side is the radius plus the offset's magnitude: if dpToPx gives 4 px for
		// the radius and 2 px for the offset, the inset is 6 px, and with 16 px of padding the
		// text starts 22 px in.
		int insetX = shadowRadius + Math.abs(shadowXOffset);
		int insetY = shadowRadius + Math.abs(shadowYOffset);
		int paddingX = AppUtils.dpToPx(context, 8.0F);
		int paddingY = AppUtils.dpToPx(context, 4.0F);
		setPadding(insetX + paddingX, insetY + paddingY, insetX + paddingX, insetY + paddingY);
		
		fillDrawable.setCornerRadius(cornerRadius);
		fillDrawable.setColor(fillColor);
		LayerDrawable background = new LayerDrawable(new Drawable[] { new LabelBackgroundDrawable(this), fillDrawable });
		// Layer 1 is the fill; insetting it by the same amounts as the padding leaves the shadow
		// room to layer 0.
		background.setLayerInset(1, insetX, insetY, insetX, insetY);
		setBackgroundDrawable(background);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Same inset as the fill layer, so a 100 px wide label with a 6 px inset gives 94.
		rectRight = w - (shadowRadius + Math.abs(shadowXOffset));
		rectBottom = h - (shadowRadius + Math.abs(shadowYOffset));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A press that does not end in a tap is released here as well.
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			onActionUp();
			if(fab != null)
				fab.onActionUp();
		}
		// The TextView handling fires the click listener that FloatingActionMenu sets.
		return super.onTouchEvent(event);
	}
	
	void onActionDown()
	{
		fillDrawable.setColor(pressedColor);
	}
	
	void onActionUp()
	{
		fillDrawable.setColor(fillColor);
	}
	
	boolean isHidden()
	{
		return getVisibility() != View.VISIBLE;
	}
	
	void show(boolean animate)
	{
		if(animate)
			startAnimation(createAlphaAnimation(0f, 1f));
		setVisibility(View.VISIBLE);
	}
	
	void hide(boolean animate)
	{
		if(animate)
			startAnimation(createAlphaAnimation(1f, 0f));
		// A parent keeps drawing a child while its animation runs, so the fade still shows;
		// INVISIBLE keeps the label's layout space.
		setVisibility(View.INVISIBLE);
	}
	
	private static Animation createAlphaAnimation(float from, float to)
	{
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(SHOW_HIDE_DURATION);
		return animation;
	}
}
