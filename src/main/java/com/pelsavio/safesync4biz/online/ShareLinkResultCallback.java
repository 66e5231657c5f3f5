/*
 * Handles the share-link task's result in the same way. Code 10083 reloads the current folder
 * page, and any other code resets the view and shows the core error. selectedNode is cleared
 * afterwards in either case.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;

class ShareLinkResultCallback extends HeartbeatDispatcher {

    final OnlineBaseFragment owner;

    ShareLinkResultCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onHeartbeat(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        switch (errCode) {
            case 10083:
                owner.requestListDir(owner.currentNode.getUri(), owner.currentPage, true);
                break;
            default:
                owner.resetView();
                owner.showCoreError(errCode);
                break;
        }
        owner.selectedNode = null;
    }
}
