package com.ralsadex.account.authentication.setupwizard;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.notification.KeyedListener;

class WizardRegisterCallback
  implements KeyedListener<ResponseData>
{
  final WizardEntryActivity activity;
  
  WizardRegisterCallback(WizardEntryActivity paramWizardEntryActivity)
  {
    this.activity = paramWizardEntryActivity;
  }
  
  @Override
  public void onNotify(String paramString, ResponseData paramResponseData)
  {
    boolean bool = false;
    // Dismissed first, so every result clears the loading indicator.
    UiHelper.dismissLoading();
    if (paramResponseData.errorCode == 0)
    {
      // A success under any key other than "Register" is ignored. FROM_WIZARD defaults to false,
      // and 1 marks a register where login passes 2.
      if (paramString.equals("Register"))
      {
        ResultEvent localResultEvent = (ResultEvent)paramResponseData;
        Object localObject;
        if ((localResultEvent.extras != null) && ((localObject = localResultEvent.extras.get("FROM_WIZARD")) != null)) {
          bool = ((Boolean)localObject).booleanValue();
        }
        this.activity.handleSuccess(1, bool);
      }
      return;
    }
    // -5 goes to reserved(), and other codes show a register error.
    if (paramResponseData.errorCode == -5)
    {
      this.activity.reserved();
      return;
    }
    this.activity.showRegisterError(paramResponseData.errorCode);
  }
}
