/*
 * Replaces the process-wide uncaught exception handler so that a crash opens a dedicated activity
 * instead of the usual platform path. getInstance builds the single instance, which registers an
 * activity lifecycle tracker and installs itself while keeping the previous default handler. On a
 * crash it cancels notifications and stops LogService and its logcat processes, then looks up the
 * crash activity by intent action. If no crash activity is declared, it hands the exception to the
 * previous handler. Otherwise it starts that activity with the stack trace and an optional
 * activity class to restart, finishes the current activity and kills the process.
 */
package com.pelsavio.safesync4biz.log;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  private final static String crashActivityAction;
  private final static String restartActivityAction;
  private final static String restartActivityExtra;
  private final static String stackTraceExtra;
  static {
    crashActivityAction = SafeSyncApplication.getAppContext().getPackageName() + ".ACTION_CRASH_ACTIVITY";
    restartActivityAction = SafeSyncApplication.getAppContext().getPackageName() + ".ACTION_RESTART_ACTIVITY";
    restartActivityExtra = SafeSyncApplication.getAppContext().getPackageName() + ".EXTRA_RESTART_ACTIVITY";
    stackTraceExtra = SafeSyncApplication.getAppContext().getPackageName() + ".EXTRA_STACK_TRACE";
  }

  private Application application = null;
  /**
   * Handler that was installed before this one, used as the fallback when no crash activity is
   * declared.
   */
  private Thread.UncaughtExceptionHandler defaultHandler = null;
  /**
   * Assigned from findCrashActivityClass on every crash, so after a crash it holds the crash
   * activity class.
   */
  Class restartActivityClass = null;
  private boolean restartOnCrash = false;

  /**
   * Package-visible and only read here, at crash time, where the stored activity is finished
   * before the process is killed.
   */
  WeakReference currentActivity = new WeakReference(null);

  private static CrashHandler instance = null;

  /**
   * Double-checked lazy creation; the first call also installs this handler, so calling it is what
   * turns crash handling on.
   */
  public static CrashHandler getInstance() {
    if (instance == null) {
      synchronized (CrashHandler.class) {
        if (instance == null) {
          instance = new CrashHandler();
        }
      }
    }
    return instance;
  }

  // constructor
  private CrashHandler() {
    application = (Application) SafeSyncApplication.getAppContext();
    application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // The previous handler must be read before this one is installed; in the other order
    // defaultHandler would point to this object and the fallback would call itself.
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  /**
   * Resolves the first activity whose intent filter declares the package-prefixed crash action;
   * returns null when none matches or its class cannot be loaded.
   */
  private Class findCrashActivityClass() {
    Class crashActivityClass = null;
    Intent intent = new Intent().setAction(crashActivityAction);
    PackageManager packageManager = application.getPackageManager();
    List lst = packageManager
        .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
    if (lst != null && lst.size() > 0) {
      ResolveInfo ri = (ResolveInfo) lst.get(0);
      try {
        crashActivityClass = Class.forName(ri.activityInfo.name);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        SafeSyncLog.logError("LogCrashHandler", "Can not find activity via intent filter!");
      }
    }
    return crashActivityClass;
  }

  /**
   * Same lookup as findCrashActivityClass but for the restart action, which is tried first when
   * restartOnCrash is set.
   */
  private Class findRestartActivityClass() {
    Class restartActivityClass = null;
    Intent intent = new Intent().setAction(restartActivityAction);
    PackageManager packageManager = application.getPackageManager();
    List lst = packageManager
        .queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
    if (lst != null && lst.size() > 0) {
      ResolveInfo ri = (ResolveInfo) lst.get(0);
      try {
        restartActivityClass = Class.forName(ri.activityInfo.name);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        SafeSyncLog.logError("LogCrashHandler", "Can not find restart activity via intent filter!");
      }
    }
    return restartActivityClass;
  }

  /**
   * Fallback restart target: the class of the package's launcher activity, or null when the
   * package has no launch intent or the class cannot be loaded.
   */
  private Class findLaunchActivityClass() {
    Intent startIntent = application.getPackageManager().getLaunchIntentForPackage(
        application.getPackageName());
    if (startIntent != null) {
      try {
        return Class.forName(startIntent.getComponent().getClassName());
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        SafeSyncLog.logError("LogCrashHandler", "Can not find launch activity via intent filter!");
      }
    }
    return null;
  }

  /**
   * Returns null for a null throwable.
   */
  private String getStackTraceString(Throwable ex) {
    String stackTrace = null;
    if (ex == null) {
      return stackTrace;
    }

    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    ex.printStackTrace(printWriter);
    stackTrace = writer.toString();

    // cut the trace so it still fits into an intent extra
    if (stackTrace.length() > 0x1ffff) {
      String disclaimer = "[stack trace too large]";
      // 0x1ffff is 131071 characters; the 23-character marker replaces the tail, so an oversized
      // trace keeps its first 131048 characters and ends at exactly 131071.
      stackTrace = stackTrace.substring(0, 0x1ffff - disclaimer.length()) + disclaimer;
    }
    return stackTrace;
  }

  // set restart flag
  public void setRestartOnCrash(boolean restart) {
    restartOnCrash = restart;
  }

  /**
   * Reads back the trace that uncaughtException stored under the same package-prefixed extra key;
   * returns null for a null intent or a missing extra.
   */
  public String getStackTrace(Intent intent) {
    return intent != null ? intent.getStringExtra(stackTraceExtra) : null;
  }

  // ///////////////////////////////////////////////////////////
  // implementation of UncaughtExceptionHandler interface
  // NOTE: there is only one uncaught exception handler to run
  // for crash handling callback
  // ///////////////////////////////////////////////////////////
  @Override
  public void uncaughtException(Thread thread, Throwable ex) {

    SafeSyncLog.logError("LogCrashHandler", "=== crash info ===");
    ex.printStackTrace();

    // clean up notification
    NotificationManager notificationManager = (NotificationManager) this.application
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels every notification of the app, including LogService's ongoing one, so none stays
    // behind after the crash.
    notificationManager.cancelAll();

    // stop logging anyway
    if (LogService.isServiceRunning()) {
      // logcat runs as its own process, started by LogcatThread, so stopping the service alone
      // would leave it writing; the processes are killed first.
      ProcessUtil.killLogcatProcesses(application.getPackageName());
      Intent intent = new Intent(this.application, LogService.class);
      application.stopService(intent);
    }

    // Without a declared crash activity, the crash follows the previous handler's path and none of
    // the steps below run.
    restartActivityClass = findCrashActivityClass();
    if (restartActivityClass == null) {
      // we should skip our crash handling callback
      defaultHandler.uncaughtException(thread, ex);
    } else {
      Intent intent = new Intent(application, restartActivityClass);
      // NEW_TASK is needed because the activity is started from the application context rather
      // than from an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(stackTraceExtra, getStackTraceString(ex));
      if (restartOnCrash) {
        // The restart action wins over the launcher activity; if neither resolves, no restart
        // extra is added and the crash activity receives only the trace.
        Class _launchActivityClass = findRestartActivityClass();
        if (_launchActivityClass == null) {
          _launchActivityClass = findLaunchActivityClass();
        }
        if (_launchActivityClass != null) {
          // A Class object is Serializable, so the class itself travels as the extra.
          intent.putExtra(restartActivityExtra, _launchActivityClass);
        }
      }
      application.startActivity(intent);

      Activity act = (Activity) currentActivity.get();
      if (act != null) {
        act.finish();
        currentActivity.clear();
      }

      // The process is ended explicitly so the exception never reaches the previous handler on
      // this path; System.exit with status 10 runs only if killProcess has not already ended it.
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(10);
    }
  }
}
