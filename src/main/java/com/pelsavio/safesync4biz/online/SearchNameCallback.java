/*
 * Handles the result of the name search started by SearchFragment.loadData. Only the fragment's
 * current task is acted on, and clearing its ID makes later callbacks for it be ignored. Code
 * 10161 with a folder opens that folder's listing, going back through ReloadCallback when done;
 * without a folder a list error toast appears. Other codes refresh the list and show the core
 * error.
 */
package com.pelsavio.safesync4biz.online;

import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.ContactDispatcher;
import com.pelsavio.safesync.core.response.FolderEntry;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class SearchNameCallback extends ContactDispatcher {
	final SearchFragment owner;
	SearchNameCallback(SearchFragment fragment) {
		owner = fragment;
	}
	@Override
	public void onContact(String taskID, int code, FolderEntry contact) {
		if (owner.currentTaskId != null && taskID.equals(owner.currentTaskId)) {
			SafeSyncLog.logDebug("SearchFragment", String.format("mSearchNameCallback jobID(%s), message(%d)", taskID, code));
			owner.currentTaskId = null;
			if (code == 10161) {
				if (contact != null && contact.folder != null) {
					owner.openNodeListing(contact.folder, new ReloadCallback(this));
				} else {
					owner.resetView();
					AppUtils.showToastById(owner.getActivity(), R.string.err_list_dir, Toast.LENGTH_SHORT);
				}
			} else {
				owner.notifyDataChanged();
				owner.resetView();
				owner.showCoreError(code);
			}
		}
	}
}
