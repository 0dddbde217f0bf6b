/*
 * Listens for "updatePwd" results and hides the loading indicator for every key. For "updatePwd"
 * it shows the relogin dialog on code 0, does nothing on -5, and shows an error toast for any
 * other code.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class UpdatePwdResultListener
  implements KeyedListener<ResponseData>
{
  final UpdatePwdActivity activity;

  UpdatePwdResultListener(UpdatePwdActivity activity)
  {
    this.activity = activity;
  }

  public void onNotify(String key, ResponseData data)
  {
    UiHelper.dismissLoading();
    if ("updatePwd".equals(key))
    {
      if (data.errorCode == 0)
      {
        this.activity.showReloginDialog();
        return;
      }
      if (data.errorCode != -5)
      {
        this.activity.showErrorToast(data.errorCode);
        return;
      }
    }
  }
}
