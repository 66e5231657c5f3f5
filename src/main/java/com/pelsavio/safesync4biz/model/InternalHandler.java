/*
 * Runs task callbacks on the handler's thread: what 1 passes the first data value to finish, and
 * what 2 passes every data value to onProgressUpdate.
 */
package com.pelsavio.safesync4biz.model;

import android.os.Handler;
import android.os.Message;

class InternalHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
        @SuppressWarnings("unchecked")
		final TaskMessage taskMessage = (TaskMessage) msg.obj;
        switch (msg.what) {
            case 1:
            	taskMessage.task.finish(taskMessage.data[0]);
                break;
            case 2:
            	taskMessage.task.onProgressUpdate(taskMessage.data);
                break;
        }
    }
}
