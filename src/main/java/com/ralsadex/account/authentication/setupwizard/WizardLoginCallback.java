package com.ralsadex.account.authentication.setupwizard;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.KeyedListener;

class WizardLoginCallback
  implements KeyedListener<ResponseData>
{
  final WizardEntryActivity activity;
  
  WizardLoginCallback(WizardEntryActivity paramWizardEntryActivity)
  {
    this.activity = paramWizardEntryActivity;
  }
  
  @Override
  public void onNotify(String paramString, ResponseData paramResponseData)
  {
    boolean bool = false;
    // Dismissed before any branch, so every result clears the loading indicator.
    UiHelper.dismissLoading();
    Logger.e("WizardEntryActivity", "wizard login success");
    if (paramResponseData.errorCode == 0)
    {
      // A success response must be a ResultEvent. FROM_WIZARD defaults to false when extras or the
      // key is missing. 2 marks a login, where register passes 1.
      ResultEvent localResultEvent = (ResultEvent)paramResponseData;
      Object localObject;
      if ((localResultEvent.extras != null) && ((localObject = localResultEvent.extras.get("FROM_WIZARD")) != null)) {
        bool = ((Boolean)localObject).booleanValue();
      }
      this.activity.handleSuccess(2, bool);
      return;
    }
    // -5 goes to reserved() rather than the failure path.
    if (paramResponseData.errorCode == -5)
    {
      this.activity.reserved();
      return;
    }
    this.activity.handleLoginFailure(paramResponseData);
  }
}
