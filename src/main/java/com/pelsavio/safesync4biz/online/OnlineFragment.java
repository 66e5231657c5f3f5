package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.R;

/**
 * 
 * Personal folder page of FolderFragment - UI. It works as the team folder page OnlineFragment2
 * does; only the text of an empty folder differs.
 * 
 */
public class OnlineFragment extends OnlineFragment2 {

	@Override
	protected String getEmptyText() {
		return this.getString(R.string.common_blank_msg);
	}
}
