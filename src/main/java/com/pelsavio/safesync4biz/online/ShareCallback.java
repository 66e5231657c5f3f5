/*
 * Handles a share-related reply only when its taskId equals the fragment's currentTaskId, and then
 * clears that id and resets the view. Code 10091 opens share settings for the returned user, 11109
 * shows the share_fail toast, and any other code shows an error.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync.core.response.UserEntry;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

class ShareCallback extends MessageDispatcher {
	final OnlineBaseFragment owner;

	ShareCallback(OnlineBaseFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(String taskId, int errorCode, UserEntry userEntry) {
		if (this.owner.currentTaskId != null
				&& taskId.equals(this.owner.currentTaskId)) {
			this.owner.currentTaskId = null;
			this.owner.resetView();
			if (errorCode == 10091) {
				this.owner.showShareSettings(userEntry.user);
			} else if (errorCode == 11109) {
				AppUtils.showToastById(
						this.owner.getActivity(),
						R.string.share_fail,
						1);
			} else {
				this.owner.showCoreError(errorCode);
			}
		}
	}
}
