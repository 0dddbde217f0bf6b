/*
 * POST request that changes the password, sending the username, token, old password and new
 * password. parseResponse maps the server status to an internal result code. The callbacks post a
 * plain ResponseData under "updatePwd" with 0 on success, -5 on cancel, or the given error code.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePwdRequest extends BaseJsonRequest
{
  String username;
  String token;
  String oldPassword;
  String newPassword;

  public UpdatePwdRequest(String username, String token, String oldPassword, String newPassword)
  {
    this.username = username;
    this.token = token;
    this.oldPassword = oldPassword;
    this.newPassword = newPassword;
  }

  public int parseResponse(JSONObject json)
  {
    // Mapping: status 1 gives 0, 0 gives 48, and 11 gives 51. Status 12 leaves the switch and
    // gives 52. Anything else gives 1, including a missing status read as -1.
    int i = 1;
    try
    {
      int status = json.optInt("status", -1);
      Logger.log("UpdatePwdProvider", "status = %d", new Object[] { Integer.valueOf(status) });
      switch (status)
      {
      default:
        return i;
      case 0:
        return 48;
      case 1:
        return 0;
      case 11:
        return 51;
      case 12:
      }
    }
    catch (Exception e)
    {
      // Any exception while reading the status gives -4.
      Logger.logException(e);
      return -4;
    }
    return 52;
  }

  public Map<String, String> getParams()
  {
    HashMap params = new HashMap(20);
    params.put("username", this.username);
    params.put("token", this.token);
    // The old password is sent under the key "password".
    params.put("password", this.oldPassword);
    params.put("newPassword", this.newPassword);
    return params;
  }

  public String getURL()
  {
    return UrlConfig.updatePwdUrl();
  }

  public void onCancel()
  {
    ResponseData response = new ResponseData();
    response.errorCode = -5;
    NotificationCenter.getInstance().post("updatePwd", response);
  }

  public void onError(int errorCode)
  {
    ResponseData response = new ResponseData();
    response.errorCode = errorCode;
    NotificationCenter.getInstance().post("updatePwd", response);
  }

  public void onSuccess()
  {
    ResponseData response = new ResponseData();
    response.errorCode = 0;
    NotificationCenter.getInstance().post("updatePwd", response);
  }

  public boolean supportPost()
  {
    return true;
  }
}
