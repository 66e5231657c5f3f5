/*
 * Handles a reply whose id matches the fragment's pendingTaskId, after clearing that id and the
 * waiting dialog. Code 10091 opens a ShareSettingDlgFragment for the fragment's node, and any
 * other code goes to handleCoreMessage.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync.core.response.UserEntry;
import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.ShareSettingDlgFragment;

class ShareSettingCallback extends MessageDispatcher {
	final OnlineViewerFragment fragment;
	ShareSettingCallback(OnlineViewerFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onMessage(String id, int message, UserEntry entry) {
		// A reply whose id is not the current pendingTaskId is dropped, as is any reply that
		// arrives after the id was cleared.
		if (fragment.pendingTaskId == null || !id.equals(fragment.pendingTaskId)) {
			return;
		}
		fragment.pendingTaskId = null;
		fragment.dismissWaitingDialog();
		if (message == 10091) {
			ShareSettingDlgFragment shareDialog = ShareSettingDlgFragment.newInstance(fragment, 
					6, 
					fragment.node);
			FragmentUtils.showFragment(fragment.fragmentManager, shareDialog, "ShareSettingDlgFragment");
		} else {
			fragment.handleCoreMessage(message);
		}

	}
}
