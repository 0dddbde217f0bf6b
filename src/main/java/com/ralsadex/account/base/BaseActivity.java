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
  public void onCreate(Bundle paramBundle)
  {
    // 1 is Window.FEATURE_NO_TITLE. It is requested before super.onCreate, because window features
    // must precede any content.
    requestWindowFeature(1);
    super.onCreate(paramBundle);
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
  public static int getActivityCountInTask(int paramInt)
  {
    int i = 0;
    for (Activity localActivity : ActivityTracker.snapshot()) {
      if ((localActivity.getTaskId() == paramInt) && (!localActivity.isFinishing())) {
        i++;
      }
    }
    return i;
  }
  
  /**
   * Finishes the live activities whose class is in the list.
   */
  public static void finishActivities(List<?> paramList)
  {
    for (Activity localActivity : ActivityTracker.snapshot()) {
      if (paramList.contains(localActivity.getClass())) {
        localActivity.finish();
      }
    }
  }
  
  /**
   * Finishes the live activities whose class is not in the list.
   */
  public static void finishActivitiesExcept(List<?> paramList)
  {
    for (Activity localActivity : ActivityTracker.snapshot()) {
      if (!paramList.contains(localActivity.getClass())) {
        localActivity.finish();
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
