/*
 * Handles the result of an unshare task. The view is reset first whatever the outcome. Code 10111
 * shows a long success toast and reloads the current folder page at currentPage; any other code
 * shows the core error. Events for another task id, or when no task is current, change nothing.
 */
package com.pelsavio.safesync4biz.online;

import android.widget.Toast;

import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.util.AppUtils;

class UnshareResultCallback extends IdleDispatcher {

    final OnlineBaseFragment owner;

    UnshareResultCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onIdle(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        owner.resetView();
        switch (errCode) {
            case 10111:
                AppUtils.showToastById(owner.getActivity(), R.string.unshare_success, Toast.LENGTH_LONG);
                owner.requestListDir(owner.currentNode.getUri(), owner.currentPage, true);
                break;
            default:
                owner.showCoreError(errCode);
                break;
        }
    }

}
