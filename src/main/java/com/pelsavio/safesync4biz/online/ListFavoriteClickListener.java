/*
 * Handles the multi-select toolbar's favorite button by taking the fragment's adapter items,
 * popping the current page through the activity callback, then showing the items in a toast.
 */
package com.pelsavio.safesync4biz.online;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class ListFavoriteClickListener implements View.OnClickListener {
	final OnlineListFragment owner;
	
	ListFavoriteClickListener(OnlineListFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ArrayList<ListItem> selectedItemList = owner.getAdapterItems();
		owner.activityCallback.popPage();
		Toast.makeText(owner.getActivity(), 
				"Favorite items: " + selectedItemList.toString(), 
				Toast.LENGTH_SHORT).show();
	}
}
