/*
 * Handles the result of a share task. Code 10085 reloads the current folder page at currentPage,
 * while other codes reset the view and show the core error. Stale task ids are ignored.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.AbortDispatcher;

class ShareResultCallback extends AbortDispatcher {

    final OnlineBaseFragment owner;

    ShareResultCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAbort(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        switch (errCode) {
            case 10085:
                owner.requestListDir(owner.currentNode.getUri(), owner.currentPage, true);
                break;
            default:
                owner.resetView();
                owner.showCoreError(errCode);
                break;
        }
    }

}
