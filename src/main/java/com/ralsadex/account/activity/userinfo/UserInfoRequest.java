/*
 * GET request for the current user's profile, using the username and token. parseResponse maps the
 * status and, on status 1, parses the user object through AccountHelper with the session.
 * onSuccess saves the session account and posts the parsed info under "getUserinfo". onCancel and
 * onError post to that key with -5 or the given code.
 */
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

public class UserInfoRequest extends BaseJsonRequest
{
  /**
   * Set by parseResponse on status 1, then posted and cleared by onSuccess.
   */
  AccountInfo accountInfo;
  AccountManager2 session;
  String username;
  String token;

  public UserInfoRequest(AccountManager2 session, String username, String token)
  {
    this.session = session;
    this.username = username;
    this.token = token;
  }

  public int parseResponse(JSONObject json)
  {
    try
    {
      int status = json.optInt("status", -1);
      Logger.log("UserInfoProvider", "status = %d", new Object[] { Integer.valueOf(status) });
      // Status -1, also the default when the status is absent, gives 23. Status 103 gives 14,
      // status 1 continues to parsing, and anything else gives 1.
      switch (status)
      {
      default:
        return 1;
      case -1:
        return 23;
      case 103:
        return 14;
      case 1:
      }
      // Empty or missing tokens are logged as errors but do not fail the call.
      if (TextUtils.isEmpty(json.optString("token")))
        Logger.e("UserInfoProvider", "token is empty");
      if (TextUtils.isEmpty(json.optString("refreshtoken")))
        Logger.e("UserInfoProvider", "refresh token is empty");
      // An absent or non-object "user" throws JSONException, which is caught below and gives -4.
      JSONObject user = json.getJSONObject("user");
      if (user == null)
      {
        Logger.e("UserInfoProvider", "user is empty");
        return 1;
      }
      Logger.log("UserInfoProvider", "user = %s", new Object[] { user });
      this.accountInfo = AccountHelper.parseAccountInfo(this.session, user);
      return 0;
    }
    catch (JSONException e)
    {
      Logger.logException(e);
    }
    return -4;
  }

  public Map<String, String> getParams()
  {
    HashMap params = new HashMap(20);
    params.put("username", this.username);
    params.put("token", this.token);
    return params;
  }

  public String getURL()
  {
    return UrlConfig.getUserInfoUrl();
  }

  public void onCancel()
  {
    UserInfoEvent event = new UserInfoEvent();
    event.errorCode = -5;
    NotificationCenter.getInstance().post("getUserinfo", event);
  }

  public void onError(int errorCode)
  {
    UserInfoEvent event = new UserInfoEvent();
    event.errorCode = errorCode;
    NotificationCenter.getInstance().post("getUserinfo", event);
  }

  public void onSuccess()
  {
    // The session account is saved before listeners are notified.
    this.session.saveAccount();
    UserInfoEvent event = new UserInfoEvent();
    event.errorCode = 0;
    event.accountInfo = this.accountInfo;
    NotificationCenter.getInstance().post("getUserinfo", event);
    this.accountInfo = null;
  }

  public boolean supportPost()
  {
    // Returns false, so this request is not sent as a POST, unlike the other requests in this
    // package.
    return false;
  }
}
