/*
 * Sets grid span sizes: when extraItems is non-empty, its last position spans all spanCount
 * columns and every other position spans one. For example, with 5 items and spanCount 3, position
 * 4 spans 3.
 */
package com.pelsavio.safesync4biz.online;

import android.support.v7.widget.GridLayoutManager;

class OnlineSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	final OnlineBaseFragment owner;

	OnlineSpanSizeLookup(OnlineBaseFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public int getSpanSize(int position) {
		return ((this.owner.extraItems.size() <= 0) || (position != (this.owner.extraItems
				.size() - 1))) ? 1 : this.owner.spanCount;
	}
}
