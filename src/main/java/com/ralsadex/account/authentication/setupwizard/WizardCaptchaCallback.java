/*
 * Applies a captcha image result to the wizard activity's image view and code input, and clears
 * its loadingImage flag whatever the outcome. On failure, with -5 or any other code, nothing else
 * on screen changes.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.text.TextUtils;

import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.framework.notification.EventListener;

class WizardCaptchaCallback
  implements EventListener<CaptchaResult>
{
  final WizardEntryActivity activity;
  
  WizardCaptchaCallback(WizardEntryActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onEvent(CaptchaResult result)
  {
    if (result.errorCode == 0)
    {
      // A new image clears the typed code.
      this.activity.verifyCodeIv.setImageBitmap(result.bitmap);
      this.activity.verifyCodeInput.setText("");
      this.activity.loadingImage = false;
      return;
    }
    // Every failure ends the pending load.
    this.activity.loadingImage = false;
    if (result.errorCode == -5) {
      return;
    }
    TextUtils.isEmpty(result.data);
  }
}
