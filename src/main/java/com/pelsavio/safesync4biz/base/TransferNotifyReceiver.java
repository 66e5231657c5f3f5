/*
 * Receives transfer broadcasts for BaseActivity and reads the TransferInfo stored under
 * "Notify_Info". For the upload and download error message codes, it first has the activity show
 * an error dialog. It then passes the action and the info to the activity's listener.
 */
package com.pelsavio.safesync4biz.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.safesync4biz.model.TransferInfo;

class TransferNotifyReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    TransferNotifyReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no listener is set are ignored entirely, including error
        // dialogs.
        if (activity.transferListener != null) {
            String action = intent.getAction();
            Bundle extra = intent.getExtras();
            TransferInfo notifyInfo = (TransferInfo) extra.getSerializable("Notify_Info");

            // upload or download finished with errors
            if (notifyInfo.getMessage() == 12003
                    || notifyInfo.getMessage() == 12016) {
                activity.handleTransferError(notifyInfo.getMessage(), notifyInfo.getTransferFile());
            }

            activity.transferListener.onTransfer(action, notifyInfo);
        }
    }
}
