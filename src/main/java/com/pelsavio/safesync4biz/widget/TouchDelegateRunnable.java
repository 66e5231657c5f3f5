/*
 * Enables a TouchDelegateButton, widens its hit rectangle by its four touch padding values, and
 * installs a TouchDelegate for that area on a host view when the button's parent is a View.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TouchDelegateRunnable implements Runnable {

	final TouchDelegateButton button;
	final View host;
	
	TouchDelegateRunnable(TouchDelegateButton b, View h) {
		button = b;
		host = h;
	}

    @Override
    public void run() {
        Rect bounds = new Rect();
        button.setEnabled(true);
        // getHitRect is in the parent's coordinates, so the host must be that parent for the
        // widened area to line up.
        button.getHitRect(bounds);
        bounds.top -= button.touchPaddingTop;
        bounds.bottom += button.touchPaddingBottom;
        bounds.left -= button.touchPaddingLeft;
        bounds.right += button.touchPaddingRight;
        TouchDelegate touchDelegate = new TouchDelegate(bounds, button);
        if (View.class.isInstance(button.getParent())) {
            host.setTouchDelegate(touchDelegate);
        }
    }

}
