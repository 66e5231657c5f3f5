package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.R;

/**
 * 
 * Personal folder page of FolderFragment - UI. It works as the team folder page TeamFolderFragment
 * does; only the text of an empty folder differs.
 * 
 */
public class OnlineFragment extends TeamFolderFragment {

	@Override
	protected String getEmptyText() {
		return this.getString(R.string.common_blank_msg);
	}
}
