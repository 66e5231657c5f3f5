/*
 * Receives the result of the settings screen's user-info query. Only the reply whose id equals the
 * fragment's pendingRequestId is used. That reply clears the id; on code 10011 it stores email,
 * usage and quota in AppPreferences and refreshes the usage summary, and otherwise it logs the
 * code.
 */
package com.pelsavio.safesync4biz.setting;

import com.pelsavio.safesync.core.dispatch.QueryDispatcher;
import com.pelsavio.safesync.core.response.AccountStorage;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

@SuppressWarnings("unused")
class UserInfoCallback extends QueryDispatcher {

    final SettingFragment settingFragment;

    UserInfoCallback(SettingFragment fragment) {
        settingFragment = fragment;
    }

    @Override
    public void onQuery(String requestId, int errorCode, AccountStorage account) {
        // A null id, or the id of a cancelled or replaced request, is ignored.
        if (requestId == null || !requestId.equals(settingFragment.pendingRequestId)) {
            return;
        }
        // Cleared before handling, so a repeated reply with the same id is ignored.
        settingFragment.pendingRequestId = null;

        if (errorCode == 10011) {
            // account is read only in this branch; other codes never touch it.
            settingFragment.userPrefs.setEmail(account.email);
            settingFragment.userPrefs.setSpaceUsage(account.spaceUsage);
            settingFragment.userPrefs.setSpaceQuota(account.spaceQuota);
            settingFragment.updateUsageSummary();
        } else {
            SafeSyncLog.logError("SettingFragment", String.format("get user info fail message(%d)", errorCode));
        }
    }
}
