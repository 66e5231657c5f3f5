/*
 * A list entry whose view type is the BOTTOM_VIEW ordinal of OnlineViewAdapter.
 */
package com.pelsavio.safesync4biz.online;

class BottomViewItem extends ListItem {
	BottomViewItem() {
	}

	@Override
	int getViewType() {
		return OnlineViewAdapter.ItemViewType.BOTTOM_VIEW.ordinal();
	}
}
