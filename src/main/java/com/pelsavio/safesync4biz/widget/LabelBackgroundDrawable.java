/*
 * Draws a FloatingActionLabel's rounded-rectangle background with an optional shadow, taking
 * colour and shadow settings from the label once at construction and the rectangle and corner
 * radius on each draw.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

class LabelBackgroundDrawable extends Drawable {

	final FloatingActionLabel label;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	LabelBackgroundDrawable(FloatingActionLabel l) {
		label = l;
		initPaints();
	}

	private void initPaints() {
		// The fill paint's shadow layer needs a software layer on older Android versions, so the
		// label is switched to one.
		label.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(label.fillColor);
        clearPaint.setXfermode(FloatingActionLabel.clearXfermode);
        // No shadow is added in the layout editor preview.
        if (!label.isInEditMode()) { 
        	fillPaint.setShadowLayer(label.shadowRadius, label.shadowXOffset, label.shadowYOffset, label.shadowColor);
        }
	}

	@Override
	public void draw(Canvas canvas) {
		// The top-left corner is inset by the shadow radius plus the absolute offset on each axis,
		// e.g. radius 4 and x offset -2 give left 6, while right and bottom come straight from the
		// label.
		RectF labelRect = new RectF(Math.abs(label.shadowXOffset) + label.shadowRadius, Math.abs(label.shadowYOffset) + label.shadowRadius, label.rectRight, label.rectBottom);
		canvas.drawRoundRect(labelRect, label.cornerRadius, label.cornerRadius, fillPaint);
		canvas.drawRoundRect(labelRect, label.cornerRadius, label.cornerRadius, clearPaint);
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

}
