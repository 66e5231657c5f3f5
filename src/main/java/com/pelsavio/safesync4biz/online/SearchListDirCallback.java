/*
 * Receives the result of the folder listing SearchFragment starts for a search result that is not
 * cached. Only the fragment's current task is handled; its ID is cleared and the view reset.
 * Status 10051 with data opens the sub-search activity, and anything else shows the core error.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class SearchListDirCallback extends StatusDispatcher {
	final SearchFragment owner;
	final HumyoNode item;
	SearchListDirCallback(SearchFragment fragment, HumyoNode node) {
		owner = fragment;
		item = node;
	}
	@Override
	public void onStatus(String taskID, int cmd, NamedPage data) {
		if(owner.currentTaskId != null && taskID.equals(owner.currentTaskId)) {
			owner.resetView();
			owner.currentTaskId = null;
			if ((cmd == 10051) && (data != null)) {
				owner.openSubSearch(item);
			}
			else {	// The item node isn't ready.
				SafeSyncLog.logError("SearchFragment", "ListDirCallback fail");
				owner.showCoreError(cmd);
			}
		}
	}
}
