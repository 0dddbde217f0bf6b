/*
 * Receives registration responses after dismissing the loading indicator. Success under the key
 * Register calls handleSuccess(1, fromWizard), read from the FROM_WIZARD extra as in login.
 * Success under any other key does nothing more, -5 calls reserved(), and other codes go to
 * showRegisterError.
 */
package com.ralsadex.account.authentication.setupwizard;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.notification.KeyedListener;

class WizardRegisterCallback
  implements KeyedListener<ResponseData>
{
  final WizardEntryActivity activity;
  
  WizardRegisterCallback(WizardEntryActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onNotify(String key, ResponseData data)
  {
    boolean fromWizard = false;
    UiHelper.dismissLoading();
    if (data.errorCode == 0)
    {
      // The key is checked only on success; a failure under any key still reaches the branches
      // below.
      if (key.equals("Register"))
      {
        ResultEvent resultEvent = (ResultEvent)data;
        Object fromWizardExtra;
        if ((resultEvent.extras != null) && ((fromWizardExtra = resultEvent.extras.get("FROM_WIZARD")) != null)) {
          fromWizard = ((Boolean)fromWizardExtra).booleanValue();
        }
        this.activity.handleSuccess(1, fromWizard);
      }
      return;
    }
    if (data.errorCode == -5)
    {
      this.activity.reserved();
      return;
    }
    this.activity.showRegisterError(data.errorCode);
  }
}
