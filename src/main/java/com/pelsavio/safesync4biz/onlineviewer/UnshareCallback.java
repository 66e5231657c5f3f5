/*
 * Handles an unshare reply matching the fragment's pendingTaskId: it clears that id and the
 * waiting dialog, then shows the success toast on 10111 or passes other codes to
 * handleCoreMessage.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

class UnshareCallback extends IdleDispatcher {
	final OnlineViewerFragment fragment;
	UnshareCallback(OnlineViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onIdle(String id, int message) {
		if (fragment.pendingTaskId == null || !id.equals(fragment.pendingTaskId)) {
			return;
		}
		fragment.pendingTaskId = null;
		fragment.dismissWaitingDialog();
		if (message == 10111) {
			AppUtils.showToastById(fragment.getActivity(), R.string.unshare_success, Toast.LENGTH_LONG);
		} else  {
			fragment.handleCoreMessage(message);
		}
	}
}
