/*
 * Handles the fragment's share reply when its id matches pendingTaskId: code 10101 shares the
 * returned tag, 10119 or 10120 starts a policy request, and other codes go to handleCoreMessage.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.response.StringTag;
import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;

class SharePolicyCallback extends PhotoDispatcher {
	final OnlineViewerFragment fragment;
	SharePolicyCallback(OnlineViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onPhoto(String id, int message, StringTag data) {
		if (fragment.pendingTaskId == null || !id.equals(fragment.pendingTaskId)) {
			return;
		}
		fragment.pendingTaskId = null;
		fragment.dismissWaitingDialog();
		if (message == 10101) {
			fragment.shareNode(data.tag);
		} else if (message == 10119 
				|| message == 10120) {
			fragment.showWaitingDialog();
			// The new request id replaces pendingTaskId, so PolicyInfoCallback accepts only this
			// reply.
			fragment.pendingTaskId = fragment.syncProvider.getPolicy(fragment.handler, 
					new PolicyInfoCallback(this), true);
		} else {
			fragment.handleCoreMessage(message);
		}
	}
}
