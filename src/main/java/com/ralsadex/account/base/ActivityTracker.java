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
  public static synchronized void install(Application paramApplication)
  {
    if (application == paramApplication) {
      return;
    }
    application = paramApplication;
    activities.clear();
    resumed = null;
    paramApplication.registerActivityLifecycleCallbacks(new ActivityTracker());
  }
  
  static synchronized List<Activity> snapshot()
  {
    return new ArrayList<Activity>(activities);
  }
  
  @Override
  public void onActivityCreated(Activity paramActivity, Bundle paramBundle)
  {
    synchronized (ActivityTracker.class)
    {
      if (paramActivity instanceof com.ralsadex.common.base.BaseTracedActivity) {
        activities.add(paramActivity);
      }
    }
  }
  
  @Override
  public void onActivityDestroyed(Activity paramActivity)
  {
    synchronized (ActivityTracker.class)
    {
      activities.remove(paramActivity);
      if (resumed == paramActivity) {
        resumed = null;
      }
    }
  }
  
  @Override
  public void onActivityPaused(Activity paramActivity)
  {
    if (resumed == paramActivity) {
      resumed = null;
    }
  }
  
  @Override
  public void onActivityResumed(Activity paramActivity)
  {
    resumed = paramActivity;
  }
  
  @Override
  public void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle) {}
  
  @Override
  public void onActivityStarted(Activity paramActivity) {}
  
  @Override
  public void onActivityStopped(Activity paramActivity) {}
}
