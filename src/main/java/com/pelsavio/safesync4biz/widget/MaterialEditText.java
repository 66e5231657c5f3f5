package com.pelsavio.safesync4biz.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

/**
 * Edit text that shows its hint as a small floating label above the text once text is entered.
 * The label takes the accent colour while the field has focus.
 */
public class MaterialEditText extends AppCompatEditText
{
	/**
	 * Read by MaterialEditTextFocusListener, which is this view's own focus listener.
	 */
	boolean floatingLabelEnabled = true;
	boolean labelFocusEnabled = true;
	boolean actOnFocusLost = false;
	OnFocusChangeListener outerFocusChangeListener = null;
	
	private ObjectAnimator labelFocusAnimator = null;
	private float focusFraction = 0f;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int labelTextSize;
	private int labelSpacing;
	private int highlightColor;
	
	public MaterialEditText(Context context)
	{
		super(context);
		init(context);
	}
	
	public MaterialEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public MaterialEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		labelTextSize = AppUtils.dpToPx(context, 12.0F);
		labelSpacing = AppUtils.dpToPx(context, 4.0F);
		
		TypedValue accent = new TypedValue();
		if(context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true))
			highlightColor = accent.data;
		else
			highlightColor = getCurrentTextColor();
		
		// Room above the text for the floating label.
		setPadding(getPaddingLeft(), getPaddingTop() + labelTextSize + labelSpacing,
				getPaddingRight(), getPaddingBottom());
		super.setOnFocusChangeListener(new MaterialEditTextFocusListener(this));
	}
	
	/**
	 * The given listener is called after the view's own focus handling.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener)
	{
		outerFocusChangeListener = listener;
	}
	
	ObjectAnimator getLabelFocusAnimator()
	{
		if(labelFocusAnimator == null)
			labelFocusAnimator = ObjectAnimator.ofFloat(this, "focusFraction", 0f, 1f);
		
		return labelFocusAnimator;
	}
	
	/**
	 * Set through the label focus animator: 0 is the hint colour, 1 the accent colour.
	 */
	public void setFocusFraction(float fraction)
	{
		focusFraction = fraction;
		invalidate();
	}
	
	/**
	 * Declared here so MaterialEditTextFocusListener can call it. The field has no checks of its
	 * own to run when focus is lost, so only the view's own handling runs.
	 */
	@Override
	protected void onFocusLost()
	{
		super.onFocusLost();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		CharSequence hint = getHint();
		if(floatingLabelEnabled && hint != null && length() > 0)
		{
			labelPaint.setTextSize(labelTextSize);
			labelPaint.setColor(blendColors(highlightColor, getCurrentHintTextColor(), focusFraction));
			float baseline = getScrollY() + getPaddingTop() - labelSpacing - labelPaint.descent();
			canvas.drawText(hint.toString(), getScrollX() + getPaddingLeft(), baseline, labelPaint);
		}
	}
	
	private static int blendColors(int color1, int color2, float ratio)
	{
		float inverseRatio = 1f - ratio;
		float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.argb((int) a, (int) r, (int) g, (int) b);
	}
}
