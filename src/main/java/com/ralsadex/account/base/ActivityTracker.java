package com.ralsadex.account.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, oldest first, and the one in front, for the activity-stack
 * statics of BaseActivity. It sees every activity once installed on the application, and keeps
 * the traced ones (BaseTracedActivity): the authenticator's wizard finishes itself with its result.
 */
public final class ActivityTracker
  implements Application.ActivityLifecycleCallbacks
{
  private static Application application;
  static final List<Activity> activities = new ArrayList<Activity>();
  static Activity resumed;
  
  private ActivityTracker() {}
  
  /**
   * Registers once per application; a new application starts with an empty stack.
   */
  public static synchronized void install(Application app)
  {
    if (application == app) {
      return;
    }
    application = app;
    activities.clear();
    resumed = null;
    app.registerActivityLifecycleCallbacks(new ActivityTracker());
  }
  
  static synchronized List<Activity> snapshot()
  {
    return new ArrayList<Activity>(activities);
  }
  
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
    synchronized (ActivityTracker.class)
    {
      if (activity instanceof com.ralsadex.common.base.BaseTracedActivity) {
        activities.add(activity);
      }
    }
  }
  
  @Override
  public void onActivityDestroyed(Activity activity)
  {
    synchronized (ActivityTracker.class)
    {
      activities.remove(activity);
      if (resumed == activity) {
        resumed = null;
      }
    }
  }
  
  @Override
  public void onActivityPaused(Activity activity)
  {
    if (resumed == activity) {
      resumed = null;
    }
  }
  
  @Override
  public void onActivityResumed(Activity activity)
  {
    resumed = activity;
  }
  
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  
  @Override
  public void onActivityStarted(Activity activity) {}
  
  @Override
  public void onActivityStopped(Activity activity) {}
}
