/*
 * Single entry point for file transfers: it wraps the core TransferProvider, mostly delegating one
 * to one, and owns one TransferNotifier per transfer type. Creating the singleton registers a
 * TransferEventHandler with the provider. Events then come back into onTransferUpdate, which
 * broadcasts each update and shows either a progress or a result notification. The two action
 * strings link those broadcasts and notification intents to their receivers.
 */
package com.pelsavio.safesync4biz.data;

import android.os.Handler;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.model.TransferInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferManager
{
  /**
   * Built from the package name when the class loads, so the application context must exist before
   * TransferManager is first touched.
   */
  public static final String uploadAction = SafeSyncApplication.getAppContext().getPackageName() + ".ACTION_TRANSFER_UPLOAD";
  public static final String offlineAction = SafeSyncApplication.getAppContext().getPackageName() + ".ACTION_TRANSFER_OFFLINE";
  private static TransferManager instance = null;
  private TransferProvider provider = null;
  private final HashMap notifiers = new HashMap();
  
  private TransferManager()
  {
    // new Handler() binds to the Looper of the thread making the first getInstance call; that
    // thread must have a Looper, or the constructor throws.
    this.provider = CoreFacade.getInstance().getTransferProvider();
    this.provider.setListener(new Handler(), new TransferEventHandler(this));

      // One notifier (with its own notification id) per transfer type
      for (TransferProvider.TransferType type : TransferProvider.TransferType.values()) {
        // The ids 1111, 2222 and 3333 are distinct, so one type's notification never replaces
        // another's; any other type gets no entry in the map.
        if (type.equals(TransferProvider.TransferType.Upload))
        {
          this.notifiers.put(type, new UploadMessages(type, 1111));
        }
        else if (type.equals(TransferProvider.TransferType.Download))
        {
          this.notifiers.put(type, new DownloadNotifier(this, type, 2222));
        }
        else if (type.equals(TransferProvider.TransferType.Offline))
        {
          this.notifiers.put(type, new OfflineNotifier(this, type, 3333));
        }
      }
  }
  
  public static TransferManager getInstance()
  {
    if (instance == null) {
      synchronized (TransferManager.class)
      {
        if (instance == null) {
          instance = new TransferManager();
        }
      }
    }
    return instance;
  }
  
  public List<TransferFile> getTransferList(TransferType type)
  {
    return this.provider.getTasks(type);
  }
  
  public void addTransfers(TransferType type, ArrayList infos)
  {
    this.provider.addTasks(type, infos);
  }
  
  public boolean containsTransfer(TransferType type, String id)
  {
    return this.provider.hasTask(type, id);
  }
  
  public void addListener(TransferType type, TransferFile listener)
  {
    this.provider.addTask(type, listener);
  }
  
  public void removeTransfer(TransferType type, String blockId)
  {
    this.provider.removeTask(type, blockId);
  }
  
  public void removeAllTransfers(TransferType type)
  {
    this.provider.clearTasks(type);
  }
  
  public void startTransfers()
  {
    this.provider.start();
  }
  
  public void stopTransfers()
  {
    this.provider.stop();
  }
  
  public void cancelAll()
  {
    // Notifications are cleared before the provider restarts.
    cancelAllNotifications();
    
    this.provider.restart();
  }
  
  /**
   * finished selects which of the provider's two queues is returned; onTransferUpdate treats true
   * as the successful list and false as the failed list.
   */
  public ArrayList getTransfers(TransferType type, boolean finished)
  {
    return this.provider.getQueue(type, finished);
  }
  
  public void startTransfer(TransferType type)
  {
    this.provider.clearQueues(type);
  }
  
  public boolean isRunning(TransferType type)
  {
    return this.provider.isReady(type);
  }
  
  /**
   * Assumes every TransferType value received a notifier in the constructor.
   */
  public void cancelAllNotifications()
  {
      for (TransferProvider.TransferType type : TransferProvider.TransferType.values()) {
          ((TransferNotifier)this.notifiers.get(type)).cancelNotification();
      }
  }
  
  public void cancelNotification(TransferProvider.TransferType type)
  {
    ((TransferNotifier)this.notifiers.get(type)).cancelNotification();
  }
  
  /**
   * Precondition: the type of info must have a notifier in the map.
   */
  public void onTransferUpdate(TransferInfo info)
  {
    TransferProvider.TransferType type = info.getType();
    boolean isComplete = info.isFinish();
    

    ((TransferNotifier)this.notifiers.get(type)).broadcastTransferInfo(info);
      // A broadcast goes out for every update. An unfinished update then refreshes the progress
      // bar; a finished one replaces it with the result counts.
      if (!isComplete)
      {
        ((TransferNotifier)this.notifiers.get(type)).notifyProgress(info);
      }
      else
      {
        // Example: 3 items in the finished queue and 1 in the other give a failure result
        // notification reporting 1 failure.
        ArrayList success = getTransfers(type, true);
        ArrayList fail = getTransfers(type, false);
        ((TransferNotifier)this.notifiers.get(type)).notifyResult(success, fail);
      }
  }
}
