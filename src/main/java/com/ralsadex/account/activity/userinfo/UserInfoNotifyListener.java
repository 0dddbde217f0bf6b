/*
 * Routes notification results to UserInformationActivity by key. On code 0 it binds fetched user
 * info, refreshes the head image, applies the profile edits kept on the activity, continues name
 * binding, or updates the storage figures. Codes other than -5 show an error toast. The activity's
 * pending nickname, gender, birthday and bind fields are read here, so they must be set before the
 * matching request finishes.
 */
package com.ralsadex.account.activity.userinfo;

import android.text.TextUtils;

import com.ralsadex.account.activity.storage.SpaceEvent;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.SpaceInfo;
import com.ralsadex.framework.notification.KeyedListener;

class UserInfoNotifyListener
  implements KeyedListener<ResponseData>
{
  final UserInformationActivity activity;

  UserInfoNotifyListener(UserInformationActivity activity)
  {
    this.activity = activity;
  }

  public void onNotify(String key, ResponseData data)
  {
    // The loading indicator is dismissed for every key and every outcome, including Logout.
    UiHelper.dismissLoading();
    if (data.errorCode == 0)
    {
      if (!key.equals("Logout"))
      {
        if (key.equals("getUserinfo"))
        {
          AccountInfo accountInfo = ((UserInfoEvent)data).accountInfo;
          this.activity.bindUserInfo(accountInfo);
        }
        else if (key.equals("updateUserImg"))
        {
          UiHelper.showToastResource(this.activity, R.string.update_img_success, false);
          // An empty URL in the event resets the icon to the default. Otherwise the icon is
          // reloaded from the activity's accountInfo.headIconUrl rather than from the event's URL.
          if (TextUtils.isEmpty(((UpdateHeadImageEvent)data).imageUrl))
          {
            this.activity.headIconView.setImageResource(R.drawable.ic_moren_small);
          }
          else
          {
            this.activity.sendRefreshHeadImage(this.activity.accountInfo.headIconUrl);
            this.activity.headIconView.loadImage(this.activity.accountInfo.headIconUrl, this.activity.imageLoader);
          }
        }
        else if (key.equals("uploadUserinfo"))
        {
          UiHelper.showToastResource(this.activity, R.string.updating_success, false);
          // Only non-empty fields are applied, so a blank edit keeps the value already shown.
          if (!TextUtils.isEmpty(this.activity.unusedText2))
          {
            this.activity.accountInfo.nickName = this.activity.unusedText2;
            this.activity.nickNameTv.setText(this.activity.unusedText2);
          }
          if (!TextUtils.isEmpty(this.activity.unusedText3))
          {
            this.activity.accountInfo.gender = this.activity.unusedText3;
            // Gender "1" is shown as male; any other non-empty value is shown as female.
            String genderText = this.activity.unusedText3.equals("1") ? this.activity.getString(R.string.male) : this.activity.getString(R.string.female);
            this.activity.sexTv.setText(genderText);
          }
          if (!TextUtils.isEmpty(this.activity.unusedText4))
          {
            this.activity.accountInfo.birthday = this.activity.unusedText4;
            this.activity.birthdayTv.setText(this.activity.unusedText4);
          }
        }
        else if (key.equals("bindName"))
        {
          // A free name goes on to verify and bind it.
          this.activity.startVerify(this.activity.unusedCounter, this.activity.unusedText1);
        }
        else if (key.equals("getspaceinfo"))
        {
          // The data for this key is cast to SpaceEvent, so only SpaceEvent payloads may be posted
          // under it.
          SpaceEvent spaceEvent = (SpaceEvent)data;
          SpaceInfo spaceInfo = spaceEvent.spaceInfo;
          this.activity.verified = spaceEvent.verified;
          this.activity.allSpace = spaceInfo.allsapce;
          this.activity.usedSpace = spaceInfo.usedspace;
          this.activity.refreshStorageInfo();
        }
      }
    }
    else if (data.errorCode == -5)
    {
      if (key.equals("Logout"))
      {
        this.activity.doNothing();
      }
      else
      {
        // A cancelled user-info fetch, like any cancelled key other than Logout, does nothing
        // here.
        key.equals("getUserinfo");
      }
    }
    else
    {
      this.activity.showErrorToast(data.errorCode);
      // A failed name check resets checkingBind to false.
      if (key.equals("bindName"))
        this.activity.checkingBind = false;
    }
  }
}
