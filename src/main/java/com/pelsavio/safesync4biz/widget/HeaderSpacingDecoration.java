/*
 * Adds top spacing equal to a header view's layout height above each of the first headerCount
 * adapter items and none to the rest, and returns the header view and height to callers.
 */
package com.pelsavio.safesync4biz.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {
    
	private final int headerHeight;
	private final int headerCount;
	private final View headerView;
   
    public HeaderSpacingDecoration(int count, View header) {
      headerCount = count;
      headerView = header;
      // The layout params height is read once, and a MATCH_PARENT or WRAP_CONTENT value is a
      // negative constant, not pixels.
      headerHeight = header.getLayoutParams().height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    	int pos = parent.getChildAdapterPosition(view);
        if (pos < headerCount) {
          outRect.set(0, headerHeight, 0, 0);
        }
        else {
          outRect.set(0, 0, 0, 0);
        }
    }
    
    public View getHeaderView() {
    	return headerView;
    }
    
    public int getHeaderHeight() {
    	return headerHeight;
    }
}
