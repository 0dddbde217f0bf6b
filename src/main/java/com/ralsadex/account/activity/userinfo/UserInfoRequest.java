package com.ralsadex.account.activity.userinfo;

import android.text.TextUtils;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetched without POST (supportPost is false). Results reach "getUserinfo" listeners.
 */
public class UserInfoRequest extends BaseJsonRequest
{
  AccountInfo accountInfo;
  AccountManager2 session;
  String username;
  String token;

  public UserInfoRequest(AccountManager2 paramAccountManager2, String paramString1, String paramString2)
  {
    this.session = paramAccountManager2;
    this.username = paramString1;
    this.token = paramString2;
  }

  /**
   * Status 1 parses the user and returns 0. Status -1, or a missing status, gives 23, 103 gives
   * 14, other values give 1, and JSON errors give -4.
   */
  public int parseResponse(JSONObject paramJSONObject)
  {
    try
    {
      int j = paramJSONObject.optInt("status", -1);
      Logger.log("UserInfoProvider", "status = %d", new Object[] { Integer.valueOf(j) });
      switch (j)
      {
      default:
        return 1;
      case -1:
        return 23;
      case 103:
        return 14;
      case 1:
      }
      if (TextUtils.isEmpty(paramJSONObject.optString("token")))
        Logger.e("UserInfoProvider", "token is empty");
      if (TextUtils.isEmpty(paramJSONObject.optString("refreshtoken")))
        Logger.e("UserInfoProvider", "refresh token is empty");
      // Throws when "user" is absent, which ends in -4 through the catch.
      JSONObject localJSONObject = paramJSONObject.getJSONObject("user");
      if (localJSONObject == null)
      {
        Logger.e("UserInfoProvider", "user is empty");
        return 1;
      }
      Logger.log("UserInfoProvider", "user = %s", new Object[] { localJSONObject });
      this.accountInfo = AccountHelper.parseAccountInfo(this.session, localJSONObject);
      return 0;
    }
    catch (JSONException localJSONException)
    {
      Logger.logException(localJSONException);
    }
    return -4;
  }

  public Map<String, String> getParams()
  {
    HashMap localHashMap = new HashMap(20);
    localHashMap.put("username", this.username);
    localHashMap.put("token", this.token);
    return localHashMap;
  }

  public String getURL()
  {
    return UrlConfig.getUserInfoUrl();
  }

  public void onCancel()
  {
    UserInfoEvent localUserInfoEvent = new UserInfoEvent();
    localUserInfoEvent.errorCode = -5;
    NotificationCenter.getInstance().post("getUserinfo", localUserInfoEvent);
  }

  public void onError(int paramInt)
  {
    UserInfoEvent localUserInfoEvent = new UserInfoEvent();
    localUserInfoEvent.errorCode = paramInt;
    NotificationCenter.getInstance().post("getUserinfo", localUserInfoEvent);
  }

  public void onSuccess()
  {
    // The session is persisted before listeners are notified.
    this.session.saveAccount();
    UserInfoEvent localUserInfoEvent = new UserInfoEvent();
    localUserInfoEvent.errorCode = 0;
    localUserInfoEvent.accountInfo = this.accountInfo;
    NotificationCenter.getInstance().post("getUserinfo", localUserInfoEvent);
    this.accountInfo = null;
  }

  public boolean supportPost()
  {
    return false;
  }
}
