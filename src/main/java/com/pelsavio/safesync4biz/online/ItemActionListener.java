package com.pelsavio.safesync4biz.online;

import android.view.View;

/**
 * Row events of OnlineViewAdapter. Clicks on the whole row come through the adapter, menu clicks
 * from the row's menu button.
 */
public interface ItemActionListener {

	void onItemClick(View itemView, int index, ListItem item);

	boolean onItemLongClick(View itemView, int index, ListItem item);

	void onItemMenuClick(View itemView, int index, ListItem item);

}
