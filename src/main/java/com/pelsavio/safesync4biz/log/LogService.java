/*
 * Android service that captures the app's log output to a file while an ongoing notification is
 * shown. Starting it kills leftover logcat processes, deletes the old debug log, schedules a check
 * one minute out, shows the notification and starts a thread that launches logcat on
 * LogFileManager's debug log path. When the file reaches 10 MB or external free space is 5 MB or
 * less, each check opens the activity declared for the cancel action and stops the service.
 * Otherwise the check reschedules itself. Destroying the service or removing its task kills
 * logcat, cancels the pending check and removes the notification.
 */
package com.pelsavio.safesync4biz.log;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;
import java.util.List;

public class LogService extends Service {
  private final static String TAG = "LogService";
  /**
   * Both actions are package-prefixed, so the application context must exist when this class
   * loads; runningAction is opened from the notification, and cancelAction names the activity
   * shown when logging stops itself.
   */
  private final static String runningAction;
  public final static String cancelAction;
  static {
    runningAction = SafeSyncApplication.getAppContext().getPackageName() + ".ACTION_LOG_RUNNING";
    cancelAction = SafeSyncApplication.getAppContext().getPackageName() + ".ACTION_LOG_CANCEL";
  }

  /**
   * Sent to the cancel-action activity under "LOG_EVENT_KEY": FILE_OVER_MAXIMUM when the log
   * reached its size limit, COMPRESS_NOT_ENOUGH when external free space fell to the threshold.
   */
  public enum LOG_EVENT {
    FILE_OVER_MAXIMUM, COMPRESS_NOT_ENOUGH;
  }

  private Context context = null;
  private NotificationManager notificationManager = null;
  private File logFile = null;

  private Handler handler = null;
  private Runnable monitorTask = new LogMonitorTask(this);

  public LogService() {
    super();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SafeSyncLog.logDebug(TAG, "onCreate");
    context = getApplicationContext();
    notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    logFile = new File(LogFileManager.getInstance().getDebugLogPath());
    // Created in onCreate, which runs on the main thread, and bound to that thread's looper, so
    // the monitor task runs on the main thread too.
    handler = new Handler();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    SafeSyncLog.logDebug(TAG, "onStartCommand");

    // kill logcat processes left over from an earlier run.
    ProcessUtil.killLogcatProcesses(context.getPackageName());
    // Deleting the previous file means each start captures only new output; a failed delete is
    // logged and logging goes on into the existing file.
    if (logFile.exists() && logFile.isFile()) {
      if (!logFile.delete()) {
        // delete old log file fail.
        SafeSyncLog.logError(TAG, String.format("delete log file(%s) fail",
            logFile.getAbsoluteFile()));
      }
    }

    scheduleMonitor();
    showNotification();
    (new LogcatThread(this, logFile.getAbsolutePath())).start();

    // The system does not recreate the service after killing it, so logging does not resume on its
    // own.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    ProcessUtil.killLogcatProcesses(context.getPackageName());
    cancelMonitor();
    cancelNotification();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SafeSyncLog.logDebug(TAG, "onDestroy");
    ProcessUtil.killLogcatProcesses(context.getPackageName());
    cancelMonitor();
    cancelNotification();
  }

  /**
   * Returns 0 when external storage is not mounted, which makes both space checks fail.
   */
  public static long getFreeSpace() {
    long availableSpace = 0;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File sdcardDir = Environment.getExternalStorageDirectory();
      availableSpace = sdcardDir.getFreeSpace();
    }
    return availableSpace;
  }

  public static boolean hasEnoughSpace() {
    return getFreeSpace() > 15728640L; // 15M bytes
  }

  public static boolean isFileOversized(File log) {
    // File.length gives 0 for a missing file, so a log that does not exist yet is never oversized.
    return log.length() >= 10485760L;// 10M bytes
  }

  public static boolean hasEnoughCompressSpace() {
    return getFreeSpace() > 5242880L; // 5M bytes
  }

  /**
   * Matches this class's canonical name against the running services; CrashHandler uses it to
   * decide whether logcat must be stopped.
   */
  public static boolean isServiceRunning() {
    ActivityManager manager = (ActivityManager) SafeSyncApplication.getAppContext().getSystemService(
        Context.ACTIVITY_SERVICE);
    String serviceClassName = LogService.class.getCanonicalName();
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClassName.equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Cancelling first keeps at most one pending check.
   */
  private void scheduleMonitor() {
    cancelMonitor();
    // check the log file once a minute
    handler.postDelayed(monitorTask, 60000L);
  }

  private void cancelMonitor() {
    // A null token removes every callback and message posted to this handler, not only
    // monitorTask.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Size is checked before space, so an oversized file reports FILE_OVER_MAXIMUM even when space
   * is also low. Either stop leads to onDestroy, which kills logcat; the check is not rescheduled
   * after a stop.
   */
  final void runMonitorTask() {
    SafeSyncLog.logDebug(TAG, "run monitor task");

    if (isFileOversized(logFile)) {
      // file size : [10M, +∞]
      launchEventActivity(LOG_EVENT.FILE_OVER_MAXIMUM);
      stopSelf();
    } else if (!hasEnoughCompressSpace()) {
      launchEventActivity(LOG_EVENT.COMPRESS_NOT_ENOUGH);
      stopSelf();
    } else {
      scheduleMonitor();
    }
  }

  /**
   * Replaces any existing notification with an ongoing, non-auto-cancelling one; tapping it opens
   * the activity declared for runningAction in a new task.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void showNotification() {
    cancelNotification();

    Intent intent = new Intent(runningAction);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // FLAG_UPDATE_CURRENT makes repeated starts reuse the pending intent with request code 5555
    // and refresh its contents.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 5555, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Notification notification;
    Notification.Builder builder = new Notification.Builder(context);
    builder
        .setSmallIcon(R.drawable.ic_notify_icon)
        .setContentTitle(getString(R.string.product_full_name))
        .setContentText(
            AppConfig.withShortProductName(getString(R.string.notify_diagnosis_msg)))
        .setContentIntent(pendingIntent)
        .setAutoCancel(false).setOngoing(true);
    // build() is the newer call, and getNotification() serves older platform levels.
    if (AppUtils.isSdkVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
      notification = builder.build();
      // The id 4444 must match the one in cancelNotification, or the ongoing notification would
      // remain.
      notificationManager.notify(4444, notification);
    } else {
      notification = builder.getNotification();
      notificationManager.notify(4444, notification);
    }
  }

  private void cancelNotification() {
    notificationManager.cancel(4444);
  }

  /**
   * Returns the first activity that resolves the cancel action, or null when none is declared or
   * its class cannot be loaded.
   */
  private Class<?> resolveActivityClass() {
    Class<?> activityClass = null;
    Intent intent = new Intent().setAction(cancelAction);
    PackageManager packageManager = this.getPackageManager();
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
        PackageManager.GET_RESOLVED_FILTER);
    if (list != null && list.size() > 0) {
      ResolveInfo resolveInfo = list.get(0);
      try {
        activityClass = Class.forName(resolveInfo.activityInfo.name);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        SafeSyncLog.logError(TAG, "Can not find activity via intent filter!");
      }
    }
    return activityClass;
  }

  /**
   * Nothing is shown when no activity handles the cancel action, but the caller still stops the
   * service. The enum travels as a Serializable extra.
   */
  private void launchEventActivity(LOG_EVENT EVENT) {
    Class<?> activityClass = resolveActivityClass();
    if (activityClass != null) {
      Intent activityIntent = new Intent(this, activityClass);
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      activityIntent.putExtra("LOG_EVENT_KEY", EVENT);
      startActivity(activityIntent);
    }
  }
}
