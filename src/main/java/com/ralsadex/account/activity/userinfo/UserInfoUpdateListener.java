/*
 * Handles update-check status events. Only for checkStatus 2, it shows the activity's "about new"
 * marker when errorCode is 0 and hides it otherwise.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.update.UpdateStatus;
import com.ralsadex.framework.notification.EventListener;

class UserInfoUpdateListener
  implements EventListener<UpdateStatus>
{
  final UserInformationActivity activity;

  UserInfoUpdateListener(UserInformationActivity activity)
  {
    this.activity = activity;
  }

  public void onEvent(UpdateStatus status)
  {
    if (status.checkStatus == 2)
    {
      this.activity.setAboutNewVisible(status.errorCode == 0);
    }
  }
}
