package com.ralsadex.account.activity.userinfo;

import android.text.TextUtils;

import com.ralsadex.base.request.PostRequest;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts nickname, sex and birthday. On success the parsed user reaches "uploadUserinfo" listeners.
 */
public class UploadOtherInfoRequest
  implements PostRequest
{
  AccountInfo accountInfo;
  String username;
  String token;
  String nickname;
  String birthday;
  String sex;

  /**
   * The fourth argument is sex and the fifth is birthday, the reverse of the field order.
   */
  public UploadOtherInfoRequest(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    this.username = paramString1;
    this.token = paramString2;
    this.nickname = paramString3;
    this.birthday = paramString5;
    this.sex = paramString4;
  }

  /**
   * Builds an AccountInfo from the server's user object. Missing fields become 0, "" or the given
   * defaults.
   */
  private AccountInfo parseAccountInfo(JSONObject paramJSONObject)
  {
    long l1 = paramJSONObject.optLong("id");
    String str1 = paramJSONObject.optString("nickname");
    String str2 = paramJSONObject.optString("username");
    String str3 = paramJSONObject.optString("sex");
    String str4 = paramJSONObject.optString("birthday");
    String str5 = paramJSONObject.optString("headpic");
    int i = paramJSONObject.optInt("status", 0);
    // type defaults to 1 and decides what the username field holds.
    int j = paramJSONObject.optInt("type", 1);
    long l2 = paramJSONObject.optLong("createTime");
    long l3 = paramJSONObject.optLong("updateTime");
    String str6 = paramJSONObject.optString("phone");
    String str7 = paramJSONObject.optString("email");
    JSONArray localJSONArray2 = paramJSONObject.optJSONArray("question");
    AccountInfo localAccountInfo = new AccountInfo();
    localAccountInfo.uid = l1;
    localAccountInfo.nickName = str1;
    localAccountInfo.headIconUrl = str5;
    localAccountInfo.phone = str6;
    localAccountInfo.email = str7;
    localAccountInfo.gender = str3;
    localAccountInfo.birthday = str4;
    // Type 2 or 3 overwrites the separately parsed email or phone with the username. Any other
    // type leaves the username unused.
    switch (j)
    {
    case 1:
      try
      {
        // For example, a username of "10086" becomes account id 10086.
        localAccountInfo.accountId = Long.parseLong(str2);
      }
      catch (Exception localException)
      {
        // a non-numeric username leaves the account id unset
      }
      break;
    case 2:
      localAccountInfo.email = str2;
      break;
    case 3:
      localAccountInfo.phone = str2;
      break;
    }
    localAccountInfo.registerType = j;
    localAccountInfo.createTime = l2;
    localAccountInfo.lastModifiedTime = l3;
    JSONArray localJSONArray1 = paramJSONObject.optJSONArray("question");
    if ((localJSONArray1 != null) && (localJSONArray1.length() > 0))
    {
      localAccountInfo.answers = new String[localJSONArray1.length()];
      for (int i2 = 0; i2 < localJSONArray1.length(); i2++)
        localAccountInfo.answers[i2] = localJSONArray1.optString(i2);
    }
    // A missing or empty array leaves securityQuestions null; non-numeric entries become 0.
    if ((localJSONArray2 != null) && (localJSONArray2.length() > 0))
    {
      localAccountInfo.securityQuestions = new int[localJSONArray2.length()];
      for (int i1 = 0; i1 < localJSONArray2.length(); i1++)
        localAccountInfo.securityQuestions[i1] = localJSONArray2.optInt(i1);
    }
    // Only status 2 counts as verified; a missing status reads as 0.
    localAccountInfo.verifyStatus = (i == 2);
    return localAccountInfo;
  }

  /**
   * Status 1 parses the user and returns 0. Status -1, or a missing status that reads as -1, gives
   * 23. Others give 1, and JSON errors give -4.
   */
  public int parseResponse(JSONObject paramJSONObject)
  {
    try
    {
      int i = paramJSONObject.optInt("status", -1);
      Logger.log("UploadOtherInfoProvider", "status = %d", new Object[] { Integer.valueOf(i) });
      switch (i)
      {
      default:
        return 1;
      case -1:
        return 23;
      case 1:
      }
      // Missing tokens are only logged and do not fail the response.
      if (TextUtils.isEmpty(paramJSONObject.optString("token")))
        Logger.d("UploadOtherInfoProvider", "token is empty");
      if (TextUtils.isEmpty(paramJSONObject.optString("refreshtoken")))
        Logger.d("UploadOtherInfoProvider", "refresh token is empty");
      // getJSONObject throws when "user" is absent, so that case ends in the catch and returns -4.
      JSONObject localJSONObject = paramJSONObject.getJSONObject("user");
      if (localJSONObject == null)
      {
        Logger.e("UploadOtherInfoProvider", "user is empty");
        return 1;
      }
      Logger.log("UploadOtherInfoProvider", "user = %s", new Object[] { localJSONObject });
      this.accountInfo = parseAccountInfo(localJSONObject);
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
    HashMap localHashMap = new HashMap(4);
    localHashMap.put("username", this.username);
    localHashMap.put("token", this.token);
    localHashMap.put("nickname", this.nickname);
    localHashMap.put("sex", this.sex);
    localHashMap.put("birthday", this.birthday);
    return localHashMap;
  }

  public Map<String, byte[]> getPostEntities()
  {
    return null;
  }

  public String getURL()
  {
    return UrlConfig.updateUserInfoUrl();
  }

  public void onCancel()
  {
    UserInfoEvent localUserInfoEvent = new UserInfoEvent();
    localUserInfoEvent.errorCode = -5;
    NotificationCenter.getInstance().post("uploadUserinfo", localUserInfoEvent);
  }

  public void onError(int paramInt)
  {
    UserInfoEvent localUserInfoEvent = new UserInfoEvent();
    localUserInfoEvent.errorCode = paramInt;
    NotificationCenter.getInstance().post("uploadUserinfo", localUserInfoEvent);
  }

  public void onSuccess()
  {
    UserInfoEvent localUserInfoEvent = new UserInfoEvent();
    localUserInfoEvent.errorCode = 0;
    localUserInfoEvent.accountInfo = this.accountInfo;
    NotificationCenter.getInstance().post("uploadUserinfo", localUserInfoEvent);
    // Cleared after posting so the request keeps no parsed account.
    this.accountInfo = null;
  }

  public boolean supportPost()
  {
    return true;
  }
}
