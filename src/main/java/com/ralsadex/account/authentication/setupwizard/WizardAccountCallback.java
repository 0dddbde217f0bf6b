/*
 * Handles the reply to a request for a verification-image URL. The activity's acquiringImageUrl
 * flag is cleared on every reply. On success with both key and url the image is loaded, -5 ends
 * silently, and a reply without a url while the network is up requests a new image; anything else
 * shows the error code.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.text.TextUtils;

import com.ralsadex.account.activity.findpwd.SafeImageUrlResult;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;

class WizardAccountCallback
  implements EventListener<SafeImageUrlResult>
{
  final WizardEntryActivity activity;
  
  WizardAccountCallback(WizardEntryActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onEvent(SafeImageUrlResult result)
  {
    this.activity.acquiringImageUrl = false;
    if (result.errorCode == 0)
    {
      // A success missing either field is dropped with no image, retry or message.
      if ((TextUtils.isEmpty(result.url)) || (TextUtils.isEmpty(result.key))) {
        return;
      }
      this.activity.loadVerifyImage(result.key, result.url);
      return;
    }
    if (result.errorCode == -5) {
      return;
    }
    if ((TextUtils.isEmpty(result.url)) && (NetworkHelper.getInstance().isNetworkAvailable()))
    {
      this.activity.requestVerifyImage();
      return;
    }
    this.activity.showFindPwdError(result.errorCode);
  }
}
