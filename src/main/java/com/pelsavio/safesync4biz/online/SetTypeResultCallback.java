/*
 * Handles the result of a request about the selected node. Code 10121 opens result.ref as a stream
 * typed by the node's getType, and any other code shows the core error. selectedNode is cleared in
 * both cases.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.response.StringRef;
import com.pelsavio.safesync.core.dispatch.NoteDispatcher;

class SetTypeResultCallback extends NoteDispatcher {

    final OnlineBaseFragment owner;

    SetTypeResultCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onNote(String taskId, int errCode, StringRef result) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        owner.resetView();
        switch (errCode) {
            case 10121:
                // selectedNode must still be set when this runs; it is cleared only after the
                // switch.
                owner.openStream(owner.selectedNode.getType(), result.ref);
                break;
            default:
                owner.showCoreError(errCode);
                break;
        }
        owner.selectedNode = null;
    }

}
