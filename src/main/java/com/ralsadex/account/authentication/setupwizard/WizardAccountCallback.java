package com.ralsadex.account.authentication.setupwizard;

import android.text.TextUtils;

import com.ralsadex.account.activity.findpwd.SafeImageUrlResult;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;

class WizardAccountCallback
  implements EventListener<SafeImageUrlResult>
{
  final WizardEntryActivity activity;
  
  WizardAccountCallback(WizardEntryActivity paramWizardEntryActivity)
  {
    this.activity = paramWizardEntryActivity;
  }
  
  @Override
  public void onEvent(SafeImageUrlResult paramSafeImageUrlResult)
  {
    // Cleared before any branch, so -5 and error results reset it too.
    this.activity.acquiringImageUrl = false;
    if (paramSafeImageUrlResult.errorCode == 0)
    {
      // A success without both url and key is dropped silently, and no image loads.
      if ((TextUtils.isEmpty(paramSafeImageUrlResult.url)) || (TextUtils.isEmpty(paramSafeImageUrlResult.key))) {
        return;
      }
      this.activity.loadVerifyImage(paramSafeImageUrlResult.key, paramSafeImageUrlResult.url);
      return;
    }
    if (paramSafeImageUrlResult.errorCode == -5) {
      return;
    }
    // An empty url with the network up asks again. Otherwise the error code is shown.
    if ((TextUtils.isEmpty(paramSafeImageUrlResult.url)) && (NetworkHelper.getInstance().isNetworkAvailable()))
    {
      this.activity.requestVerifyImage();
      return;
    }
    this.activity.showFindPwdError(paramSafeImageUrlResult.errorCode);
  }
}
