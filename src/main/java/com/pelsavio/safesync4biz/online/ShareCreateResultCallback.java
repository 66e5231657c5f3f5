/*
 * Handles a share task's result for the current task id. Code 10081 reloads the current folder
 * page at currentPage without resetting the view here; any other code resets the view and shows
 * the core error.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.PingDispatcher;

class ShareCreateResultCallback extends PingDispatcher {

    final OnlineBaseFragment owner;

    ShareCreateResultCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPing(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        switch (errCode) {
            case 10081:
                owner.requestListDir(owner.currentNode.getUri(), owner.currentPage, true);
                break;
            default:
                owner.resetView();
                owner.showCoreError(errCode);
                break;
        }
    }
}
