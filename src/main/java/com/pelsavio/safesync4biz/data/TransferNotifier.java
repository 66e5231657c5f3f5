/*
 * Base for per-type transfer notifications: subclasses supply the texts, and this class builds and
 * posts them under one notification id per instance, reusing a single builder. TransferManager
 * calls broadcastTransferInfo on each update, then notifyProgress while the transfer runs and
 * notifyResult once it finishes. Both the broadcast and the notification use the upload or offline
 * action; other types are dropped.
 */
package com.pelsavio.safesync4biz.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.model.TransferInfo;

import java.util.ArrayList;

abstract class TransferNotifier
{
    private final TransferProvider.TransferType transferType;
    protected final Context context = SafeSyncApplication.getAppContext();
    private final NotificationManager notificationManager;
    private final int notificationId;
    /**
     * Shared across calls, so each post sets icon, title, text, intent, progress, auto-cancel and
     * ongoing again and no earlier value carries over.
     */
    private final NotificationCompat.Builder builder;

    protected TransferNotifier(TransferProvider.TransferType type, int id)
    {
      this.transferType = type;
      this.notificationManager = ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE));
      this.notificationId = id;
      this.builder = new NotificationCompat.Builder(this.context);
    }
    
    protected abstract String getProgressTitle(int index, int total);
    
    protected abstract String getResultTitle(int success, int fail);
    
    protected abstract String getResultContent(int success, int fail);
    
    // progress == -1 shows a finished notification without a progress bar
    private void showNotification(TransferProvider.TransferType type, Bundle bundle, String title, String content, int progress)
    {
      Intent intent = null;
      if (type.equals(TransferProvider.TransferType.Upload)) {
        intent = new Intent(TransferManager.uploadAction);
      } else if (type.equals(TransferProvider.TransferType.Offline)) {
        intent = new Intent(TransferManager.offlineAction);
      } else {
        return;
      }
      // NEW_TASK is needed because the activity starts from the application context rather than
      // from an activity; CLEAR_TOP closes activities above an existing instance of the target
      // instead of stacking a new one.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      // The extras carry the Notify_Command value set by notifyProgress or notifyResult.
      intent.putExtras(bundle);
      // notificationId doubles as the request code, so the upload and offline pending intents stay
      // distinct.
      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, this.notificationId, intent, 134217728);
      
      this.builder.setSmallIcon(R.drawable.ic_notify_icon);
      this.builder.setContentTitle(title);
      this.builder.setContentText(content);
      this.builder.setContentIntent(pendingIntent);
      if (progress != -1)
      {
        // Progress is read against a maximum of 100; ongoing and no auto-cancel keep the running
        // notification from being dismissed.
        this.builder.setProgress(100, progress, false);
        this.builder.setAutoCancel(false);
        this.builder.setOngoing(true);
      }
      else
      {
        // A zero maximum removes the bar; the finished notification can be dismissed and closes
        // itself when tapped.
        this.builder.setProgress(0, 0, false);
        this.builder.setAutoCancel(true);
        this.builder.setOngoing(false);
      }
      Notification notification = this.builder.build();
      // Posting with the same id replaces this notifier's previous notification.
      this.notificationManager.notify(this.notificationId, notification);
    }
    
    protected void broadcastTransferInfo(TransferInfo info)
    {
      if (info != null)
      {
        Bundle bundle = new Bundle();
        // Receivers read the whole TransferInfo from the Notify_Info extra.
        bundle.putSerializable("Notify_Info", info);
        
          Intent intent;
        if (info.getType().equals(TransferProvider.TransferType.Upload)) {
            intent = new Intent(TransferManager.uploadAction);
        } else if (info.getType().equals(TransferProvider.TransferType.Offline)) {
            intent = new Intent(TransferManager.offlineAction);
        } else {
            return;
        }
          
        intent.putExtras(bundle);
        // Download updates returned above without any broadcast.
        this.context.sendBroadcast(intent);
      }
    }
    
    protected void notifyProgress(TransferInfo info)
    {
      if (info != null)
      {
        int index = info.getIndex();
        // getTotalSize becomes the total in the title and getTotalProgress the bar position; the
        // content line stays empty.
        int sum = info.getTotalSize();
        int progress = info.getTotalProgress();
        String title = getProgressTitle(index, sum);
        
        Bundle bundle = new Bundle();
        // Command 3 marks progress; notifyResult uses 2 for any failure and 1 when everything
        // succeeded.
        bundle.putInt("Notify_Command", 3);
        showNotification(this.transferType, bundle, title, null, progress);
      }
    }
    
    protected void notifyResult(ArrayList success, ArrayList fail)
    {
        // Both lists must be non-null; when both are empty, the notification is removed instead of
        // shown.
        if ((fail.size() <= 0) && (success.size() <= 0))
        {
          this.notificationManager.cancel(this.notificationId);
        }
        else
        {
          String title = getResultTitle(success.size(), fail.size());
          String content = getResultContent(success.size(), fail.size());
          Bundle bundle = new Bundle();
          // Example: 2 successes and 1 failure give command 2 together with the failure title and
          // text.
          if (fail.size() > 0) {
            bundle.putInt("Notify_Command", 2);
          } else if (success.size() > 0) {
            bundle.putInt("Notify_Command", 1);
          }
          showNotification(this.transferType, bundle, title, content, -1);
        }
    }
    
    protected void cancelNotification()
    {
      this.notificationManager.cancel(this.notificationId);
    }
}
