package com.pelsavio.safesync4biz.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps CrashHandler.currentActivity pointing at the activity most recently created or resumed, so
 * a crash can finish it before the process ends.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
  final CrashHandler handler;

  ActivityLifecycleTracker(CrashHandler handler) {
    this.handler = handler;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    handler.currentActivity = new WeakReference(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    handler.currentActivity = new WeakReference(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Only the tracked activity is let go; another one being destroyed leaves it alone.
    if (handler.currentActivity.get() == activity) {
      handler.currentActivity.clear();
    }
  }
}
