package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the old and new password. Results reach "updatePwd" listeners as plain ResponseData.
 */
public class UpdatePwdRequest extends BaseJsonRequest
{
  String username;
  String token;
  String oldPassword;
  String newPassword;

  public UpdatePwdRequest(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this.username = paramString1;
    this.token = paramString2;
    this.oldPassword = paramString3;
    this.newPassword = paramString4;
  }

  /**
   * Status map: 1 gives 0 (success), 0 gives 48, 11 gives 51, 12 gives 52, and missing or other
   * values give 1. An exception gives -4.
   */
  public int parseResponse(JSONObject paramJSONObject)
  {
    int i = 1;
    try
    {
      int j = paramJSONObject.optInt("status", -1);
      Logger.log("UpdatePwdProvider", "status = %d", new Object[] { Integer.valueOf(j) });
      switch (j)
      {
      default:
        return i;
      case 0:
        return 48;
      case 1:
        return 0;
      case 11:
        return 51;
      // Case 12 leaves the switch and reaches the final return of 52.
      case 12:
      }
    }
    catch (Exception localException)
    {
      Logger.logException(localException);
      return -4;
    }
    return 52;
  }

  public Map<String, String> getParams()
  {
    HashMap localHashMap = new HashMap(20);
    localHashMap.put("username", this.username);
    localHashMap.put("token", this.token);
    localHashMap.put("password", this.oldPassword);
    localHashMap.put("newPassword", this.newPassword);
    return localHashMap;
  }

  public String getURL()
  {
    return UrlConfig.updatePwdUrl();
  }

  public void onCancel()
  {
    ResponseData localResponseData = new ResponseData();
    localResponseData.errorCode = -5;
    NotificationCenter.getInstance().post("updatePwd", localResponseData);
  }

  public void onError(int paramInt)
  {
    ResponseData localResponseData = new ResponseData();
    localResponseData.errorCode = paramInt;
    NotificationCenter.getInstance().post("updatePwd", localResponseData);
  }

  public void onSuccess()
  {
    ResponseData localResponseData = new ResponseData();
    localResponseData.errorCode = 0;
    NotificationCenter.getInstance().post("updatePwd", localResponseData);
  }

  public boolean supportPost()
  {
    return true;
  }
}
