package com.ralsadex.account.base;

import android.os.Bundle;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.common.base.BaseTracedActivity;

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
