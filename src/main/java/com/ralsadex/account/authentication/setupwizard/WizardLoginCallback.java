/*
 * Receives the wizard login response. The loading indicator is dismissed and a line is logged for
 * every response before the code is read. Success calls handleSuccess(2, fromWizard), -5 calls
 * reserved(), and any other code passes the whole response to handleLoginFailure.
 */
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
  
  WizardLoginCallback(WizardEntryActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onNotify(String key, ResponseData data)
  {
    boolean fromWizard = false;
    UiHelper.dismissLoading();
    Logger.e("WizardEntryActivity", "wizard login success");
    if (data.errorCode == 0)
    {
      // A success response must be a ResultEvent or the cast throws. FROM_WIZARD must hold a
      // Boolean, and fromWizard stays false when the extras or that key are absent.
      ResultEvent resultEvent = (ResultEvent)data;
      Object fromWizardExtra;
      if ((resultEvent.extras != null) && ((fromWizardExtra = resultEvent.extras.get("FROM_WIZARD")) != null)) {
        fromWizard = ((Boolean)fromWizardExtra).booleanValue();
      }
      this.activity.handleSuccess(2, fromWizard);
      return;
    }
    if (data.errorCode == -5)
    {
      this.activity.reserved();
      return;
    }
    this.activity.handleLoginFailure(data);
  }
}
