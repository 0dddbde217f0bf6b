/*
 * POST request that sends the nickname, sex and birthday with the username and token.
 * parseResponse checks the status and builds an AccountInfo from the returned user object into
 * accountInfo. onSuccess posts that info in a UserInfoEvent under "uploadUserinfo" and clears the
 * field. onCancel and onError post to the same key with -5 or the given code.
 */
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

public class UploadOtherInfoRequest
  implements PostRequest
{
  /**
   * Filled by parseResponse on status 1 and handed to listeners by onSuccess.
   */
  AccountInfo accountInfo;
  String username;
  String token;
  String nickname;
  String birthday;
  String sex;

  public UploadOtherInfoRequest(String username, String token, String nickname, String sex, String birthday)
  {
    this.username = username;
    this.token = token;
    this.nickname = nickname;
    this.birthday = birthday;
    this.sex = sex;
  }

  /**
   * Copies the user JSON fields into a new AccountInfo. Missing strings become empty strings and
   * missing longs become 0, while status defaults to 0 and type defaults to 1.
   */
  private AccountInfo parseAccountInfo(JSONObject userInfoObj)
  {
    long uid = userInfoObj.optLong("id");
    String nickname = userInfoObj.optString("nickname");
    String userName = userInfoObj.optString("username");
    String gender = userInfoObj.optString("sex");
    String birthday = userInfoObj.optString("birthday");
    String headPic = userInfoObj.optString("headpic");
    int verifyStatus = userInfoObj.optInt("status", 0);
    int registerType = userInfoObj.optInt("type", 1);
    long regTime = userInfoObj.optLong("createTime");
    long modifiedTime = userInfoObj.optLong("updateTime");
    String phone = userInfoObj.optString("phone");
    String email = userInfoObj.optString("email");
    JSONArray questionObjs = userInfoObj.optJSONArray("question");
    AccountInfo info = new AccountInfo();
    info.uid = uid;
    info.nickName = nickname;
    info.headIconUrl = headPic;
    info.phone = phone;
    info.email = email;
    info.gender = gender;
    info.birthday = birthday;
    // The register type decides how the username is used. Type 1 parses it as the numeric account
    // id, type 2 overwrites email with it, and type 3 overwrites phone. Other types leave those
    // fields as read.
    switch (registerType)
    {
    case 1:
      try
      {
        info.accountId = Long.parseLong(userName);
      }
      catch (Exception ignored)
      {
        // a non-numeric username leaves the account id unset
      }
      break;
    case 2:
      info.email = userName;
      break;
    case 3:
      info.phone = userName;
      break;
    }
    info.registerType = registerType;
    info.createTime = regTime;
    info.lastModifiedTime = modifiedTime;
    // The "question" array entries are taken as strings for answers; for example, [3,7] gives "3"
    // and "7". A missing or empty array leaves answers unset.
    JSONArray answerObjs = userInfoObj.optJSONArray("question");
    if ((answerObjs != null) && (answerObjs.length() > 0))
    {
      info.answers = new String[answerObjs.length()];
      for (int i2 = 0; i2 < answerObjs.length(); i2++)
        info.answers[i2] = answerObjs.optString(i2);
    }
    // The same array read as ints, so [3,7] gives {3,7}; an entry that is not a number becomes 0.
    if ((questionObjs != null) && (questionObjs.length() > 0))
    {
      info.securityQuestions = new int[questionObjs.length()];
      for (int i1 = 0; i1 < questionObjs.length(); i1++)
        info.securityQuestions[i1] = questionObjs.optInt(i1);
    }
    // Only status 2 counts as verified; a missing status reads as 0, so it is not verified.
    info.verifyStatus = (verifyStatus == 2);
    return info;
  }

  public int parseResponse(JSONObject json)
  {
    try
    {
      int status = json.optInt("status", -1);
      Logger.log("UploadOtherInfoProvider", "status = %d", new Object[] { Integer.valueOf(status) });
      // Status -1, which is also the default for a missing status, gives 23. Status 1 continues to
      // parse the user object. Any other status gives 1.
      switch (status)
      {
      default:
        return 1;
      case -1:
        return 23;
      case 1:
      }
      // Empty or missing tokens are only logged and do not fail the response.
      if (TextUtils.isEmpty(json.optString("token")))
        Logger.d("UploadOtherInfoProvider", "token is empty");
      if (TextUtils.isEmpty(json.optString("refreshtoken")))
        Logger.d("UploadOtherInfoProvider", "refresh token is empty");
      // A missing or non-object "user" throws JSONException, and the method then returns -4.
      JSONObject user = json.getJSONObject("user");
      if (user == null)
      {
        Logger.e("UploadOtherInfoProvider", "user is empty");
        return 1;
      }
      Logger.log("UploadOtherInfoProvider", "user = %s", new Object[] { user });
      this.accountInfo = parseAccountInfo(user);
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
    HashMap params = new HashMap(4);
    params.put("username", this.username);
    params.put("token", this.token);
    params.put("nickname", this.nickname);
    params.put("sex", this.sex);
    params.put("birthday", this.birthday);
    return params;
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
    UserInfoEvent event = new UserInfoEvent();
    event.errorCode = -5;
    NotificationCenter.getInstance().post("uploadUserinfo", event);
  }

  public void onError(int errorCode)
  {
    UserInfoEvent event = new UserInfoEvent();
    event.errorCode = errorCode;
    NotificationCenter.getInstance().post("uploadUserinfo", event);
  }

  public void onSuccess()
  {
    UserInfoEvent event = new UserInfoEvent();
    event.errorCode = 0;
    event.accountInfo = this.accountInfo;
    NotificationCenter.getInstance().post("uploadUserinfo", event);
    // Cleared after posting, so each parsed result is delivered once.
    this.accountInfo = null;
  }

  public boolean supportPost()
  {
    return true;
  }
}
