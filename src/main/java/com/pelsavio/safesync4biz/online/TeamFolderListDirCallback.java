/*
 * Handles the listing that browseContainer requests for a tapped folder, and ignores replies whose
 * taskId no longer equals the fragment's currentTaskId, so a superseded request cannot open an
 * activity. Code 10051 with a non-null page opens SubActivity through startSubActivity. Code 11109
 * shows the err_dir_not_exist toast and relists the current folder through onMenuOpened. Any other
 * code is logged and shown as an error.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class TeamFolderListDirCallback extends StatusDispatcher {
	final TeamFolderFragment fragment;
	final HumyoNode node;

	TeamFolderListDirCallback(TeamFolderFragment fragment, HumyoNode node) {
		this.fragment = fragment;
		this.node = node;
	}

	@Override
	public void onStatus(String taskId, int errorCode, NamedPage statusEntry) {
		if (this.fragment.currentTaskId != null
				&& taskId.equals(this.fragment.currentTaskId)) {
			this.fragment.resetView();
			this.fragment.currentTaskId = null;
			if (errorCode == 10051 && statusEntry != null) {
				TeamFolderFragment.startSubActivity(this.fragment, this.node);
			} else if (errorCode == 11109) {
				AppUtils.showToastById(
						this.fragment.getActivity(),
						R.string.err_dir_not_exist,
						1);
				this.fragment.onMenuOpened();
			} else {
				SafeSyncLog.logError("TeamFragment",
						"ListDirCallback fail");
				this.fragment.showCoreError(errorCode);
			}
		}
	}
}
