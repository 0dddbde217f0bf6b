package com.ralsadex.account.base;

import android.app.Activity;
import android.os.Bundle;

import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.common.base.BaseTracedActivity;

import java.util.Collections;
import java.util.List;

public class BaseActivity
  extends BaseTracedActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // 1 is Window.FEATURE_NO_TITLE. It is requested before super.onCreate, because window features
    // must precede any content.
    requestWindowFeature(1);
    super.onCreate(savedInstanceState);
  }
  
  /**
   * The activity in front, or null when none is resumed.
   */
  public static Activity getCurrentActivity()
  {
    return ActivityTracker.resumed;
  }
  
  /**
   * The number of live activities in the task, not counting those finishing.
   */
  public static int getActivityCountInTask(int taskId)
  {
    int count = 0;
    for (Activity activity : ActivityTracker.snapshot()) {
      if ((activity.getTaskId() == taskId) && (!activity.isFinishing())) {
        count++;
      }
    }
    return count;
  }
  
  /**
   * Finishes the live activities whose class is in the list.
   */
  public static void finishActivities(List<?> activityClasses)
  {
    for (Activity activity : ActivityTracker.snapshot()) {
      if (activityClasses.contains(activity.getClass())) {
        activity.finish();
      }
    }
  }
  
  /**
   * Finishes the live activities whose class is not in the list.
   */
  public static void finishActivitiesExcept(List<?> activityClasses)
  {
    for (Activity activity : ActivityTracker.snapshot()) {
      if (!activityClasses.contains(activity.getClass())) {
        activity.finish();
      }
    }
  }
  
  /**
   * Before a logout from outside the screens, every screen but home is closed.
   */
  public static void prepareLogout()
  {
    finishActivitiesExcept(Collections.singletonList(HomeActivity.class));
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Toasts are off while paused and on again after resume.
    UiHelper.toastEnabled = false;
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    UiHelper.resetFontScale(this);
    UiHelper.toastEnabled = true;
  }
}
