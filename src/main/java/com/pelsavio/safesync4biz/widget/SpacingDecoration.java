/*
 * Gives every RecyclerView item the same spacing on all four sides, and doubles the top spacing
 * for adapter positions below leadingCount.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    
	private final int leadingCount;
	private final int spacing;
	   
    public SpacingDecoration(int count, int pixels, boolean hasHeaders) {
      leadingCount = count;
      spacing = pixels;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    	int pos = parent.getChildAdapterPosition(view);
        if (pos < leadingCount) {
          // E.g. with spacing 8, a leading item gets top 16 and the others top 8, and all get 8 at
          // the sides and bottom.
          outRect.top = spacing * 2;          
        }
        else {
          outRect.top = spacing;
        }
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
