/*
 * For any message it receives, tells the activity to upload its cached head image and then runs
 * the default Handler processing.
 */
package com.ralsadex.account.activity.userinfo;

import android.os.Handler;
import android.os.Message;

class UserInfoHandler extends Handler
{
  final UserInformationActivity activity;

  UserInfoHandler(UserInformationActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message msg)
  {
    this.activity.uploadCachedHeadImage();
    super.handleMessage(msg);
  }
}
