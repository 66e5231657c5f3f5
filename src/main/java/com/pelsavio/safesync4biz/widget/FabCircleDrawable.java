/*
 * Draws a FloatingActionButton's filled circle with an optional shadow, reading colour, shadow
 * settings and size from the button once at construction and the centre on each draw.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

class FabCircleDrawable extends Drawable {

	final FloatingActionButton fab;
			
	private float radius;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
	FabCircleDrawable(FloatingActionButton b) {
		fab = b;
		initPaints();
	}

    private void initPaints() {    	
        // A paint shadow layer on a filled shape needs a software layer on older Android versions,
        // so the button is switched to one.
        fab.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fab.fillColor);
        clearPaint.setXfermode(FloatingActionButton.clearXfermode);
        // The shadow is left out in the layout editor preview.
        if (!fab.isInEditMode()) { 
            fillPaint.setShadowLayer(fab.shadowRadius, fab.shadowXOffset, fab.shadowYOffset, fab.shadowColor);
        }    		
        // The radius is computed once, so the circle size is read only here.
        radius = fab.getCircleSize() / 2;
    }

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(fab.calculateCenterX(), fab.calculateCenterY(), radius, fillPaint);
		// The same circle is drawn a second time with the clear paint, which uses the button's
		// shared clearXfermode.
		canvas.drawCircle(fab.calculateCenterX(), fab.calculateCenterY(), radius, clearPaint);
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
