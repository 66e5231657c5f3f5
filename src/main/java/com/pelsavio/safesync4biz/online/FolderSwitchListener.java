package com.pelsavio.safesync4biz.online;

import android.widget.RadioGroup;

/**
 * Shows the folder page of the checked switch button; button ids are the page index plus one.
 */
class FolderSwitchListener implements RadioGroup.OnCheckedChangeListener {
	final FolderFragment owner;

	FolderSwitchListener(FolderFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// check() also reports the button it unchecks as -1 on clearCheck; only real buttons count.
		if (checkedId > 0) {
			this.owner.showPage(checkedId - 1);
		}
	}
}
