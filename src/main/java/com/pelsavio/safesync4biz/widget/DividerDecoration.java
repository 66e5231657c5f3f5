/*
 * Draws a horizontal divider drawable under each attached RecyclerView child, spanning the
 * parent's width inside its horizontal padding, and can leave out the divider under the last
 * child.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    /**
     * When true, the last attached child gets no divider, which is the last child laid out and not
     * necessarily the last adapter item.
     */
    private final boolean skipLastDivider;

    public DividerDecoration(Drawable divider, boolean skipLastDivider) {
        this.divider = divider;
        this.skipLastDivider = skipLastDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            if (skipLastDivider && i == childCount - 1) {
                continue;
            }
            
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height, e.g. bottom 200, margin 8 and height 2 give 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
