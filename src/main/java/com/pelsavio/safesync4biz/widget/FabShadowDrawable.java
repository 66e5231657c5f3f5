/*
 * Draws a shape inset from a FloatingActionButton's edges by the shadow radius plus the offset on
 * each axis, which leaves room for the shadow, and fits the bounds to the button's current size on
 * every draw.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

class FabShadowDrawable extends ShapeDrawable {

	private int insetLeft;
	private int insetTop;
	final FloatingActionButton fab;
		
	FabShadowDrawable(FloatingActionButton b, Shape s) {
		super(s);
		fab = b;
		insetLeft = b.hasShadow()? (b.shadowRadius + Math.abs(b.shadowXOffset)) : 0;
	    insetTop = b.hasShadow()? (b.shadowRadius + Math.abs(b.shadowYOffset)) : 0;
	}

	@Override
	public void draw(Canvas canvas) {
        this.setBounds(insetLeft, insetTop, (fab.calculateWidth() - insetLeft), (fab.calculateHeight() - insetTop));
        super.draw(canvas);
	}

}
