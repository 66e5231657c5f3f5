/*
 * Handles a heartbeat reply whose id matches the fragment's pendingTaskId: it clears that id and
 * the waiting dialog, reloads the page on 10083, or passes other codes to handleCoreMessage.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;

class DismissCallback extends HeartbeatDispatcher {
	final OnlineViewerFragment fragment;
	DismissCallback(OnlineViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onHeartbeat(String id, int message) {
		if (fragment.pendingTaskId == null || !id.equals(fragment.pendingTaskId)) {
			return;
		}
		fragment.pendingTaskId = null;
		fragment.dismissWaitingDialog();
		if (message == 10083) {
			fragment.callback.reloadPage();
		} else {
			fragment.handleCoreMessage(message);
		}
	}
}
