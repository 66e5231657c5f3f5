/*
 * Handles the reply to a request made by an OnlineBaseFragment, and acts only when taskId equals
 * the fragment's currentTaskId, so replies that are stale or superseded are dropped. Code 10101
 * relists the current folder at the current page. Codes 10119 and 10120 start a policy request
 * whose new task id replaces currentTaskId. Any other code shows an error.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;
import com.pelsavio.safesync.core.response.StringTag;

class FileInfoCallback extends PhotoDispatcher {
	final OnlineBaseFragment owner;

	FileInfoCallback(OnlineBaseFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPhoto(String taskId, int errorCode, StringTag stringTag) {
		if (this.owner.currentTaskId != null
				&& taskId.equals(this.owner.currentTaskId)) {
			this.owner.currentTaskId = null;
			this.owner.resetView();
			if (errorCode == 10101) {
				// This branch needs currentNode to be non-null, because its URI is read here.
				OnlineBaseFragment.reloadFolderList(this.owner,
						this.owner.currentNode.getUri(),
						this.owner.currentPage, true);
				this.owner.logLifecycle(stringTag.tag);
			} else if ((errorCode == 10119) || (errorCode == 10120)) {
				this.owner.showWaitingDialog();
				this.owner.currentTaskId = this.owner.syncProvider
						.getPolicy(this.owner.mainHandler,
								new PolicyResultCallback(
										FileInfoCallback.this),
								true);
			} else {
				this.owner.showCoreError(errorCode);
			}
		}
	}
}
