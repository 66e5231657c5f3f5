/*
 * Handles the reply to the policy request that SharePolicyCallback starts, and reaches the
 * fragment through that owner. A reply for any task other than the fragment's pendingTaskId is
 * ignored. A matching reply clears the id and the waiting dialog. On code 10041 the upload policy
 * fields are copied one by one into the fragment's policyStore, and any other code is only logged.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.widget.Toast;

import com.pelsavio.safesync.core.response.UploadPolicy;
import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class PolicyInfoCallback extends DeviceInfoDispatcher {
	final SharePolicyCallback owner;
	PolicyInfoCallback(SharePolicyCallback owner) {
		this.owner = owner;
	}
	@Override
	public void onDeviceInfo(String id, int message, UploadPolicy data) {
		if (owner.fragment.pendingTaskId == null || !id.equals(owner.fragment.pendingTaskId)) {
			return;
		}
		owner.fragment.pendingTaskId = null;
		owner.fragment.dismissWaitingDialog();
		if (message == 10041) {
			owner.fragment.policyStore.setBlockSize(data.maxFileSize);
			owner.fragment.policyStore.setBlockType(data.blockedFileTypes);
			owner.fragment.policyStore.setBlockShareLink(data.allowSharelink);
			owner.fragment.policyStore.setBlockShareLinkUpload(data.allowSharelinkUpload);
			owner.fragment.policyStore.setShareLinkForcePassword(data.sharelinkForcePassword);
			owner.fragment.policyStore.setShareLinkForceExpiration(data.sharelinkForceExpiration);
			owner.fragment.policyStore.setShareLinkExpirationLimit(data.sharelinkExpirationLimit);
		} else {
			SafeSyncLog.logError("OnlineViewerFragment", "PolicyCallback fail message: " + message);
		}
		// The toast appears on success and on failure alike, with whatever expiration text
		// AppUtils returns at this point.
		String strDays = AppUtils.getShareLinkExpiration();
		AppUtils.showToastByText(owner.fragment.getActivity(), strDays, Toast.LENGTH_SHORT);
	}
}
