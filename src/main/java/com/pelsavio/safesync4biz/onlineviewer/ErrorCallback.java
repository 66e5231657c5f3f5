/*
 * Handles an abort reply whose id matches the fragment's pendingTaskId: it clears that id and the
 * waiting dialog, refreshes on 10085, or passes other codes to handleCoreMessage.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.dispatch.AbortDispatcher;

class ErrorCallback extends AbortDispatcher {
	final OnlineViewerFragment fragment;
	ErrorCallback(OnlineViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onAbort(String id, int message) {
		if (fragment.pendingTaskId == null || !id.equals(fragment.pendingTaskId)) {
			return;
		}
		fragment.pendingTaskId = null;
		fragment.dismissWaitingDialog();
		if (message == 10085) {
			fragment.callback.refresh();
		} else {
			fragment.handleCoreMessage(message);
		}
	}
}
