/*
 * Multipart POST that uploads a head image file along with the username and token. parse reads the
 * JSON reply and keeps the returned URL in imageUrl. onSuccess then deletes the local file, writes
 * the URL into the session's account info, saves the session, and posts the outcome under
 * "updateUserImg". onCancel and onError post to the same key with -5 or the given code, so
 * listeners get every outcome on one key.
 */
package com.ralsadex.account.activity.userinfo;

import com.ralsadex.base.request.MultipartRequest;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.io.FileUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateHeadImageRequest
  implements MultipartRequest
{
  /**
   * Set by parse on status 1, then read and cleared by onSuccess, so parse must run before
   * onSuccess.
   */
  String imageUrl;
  AccountManager2 session;
  String username;
  String token;
  File imageFile;

  public UpdateHeadImageRequest(AccountManager2 session, String username, String token, File imageFile)
  {
    this.session = session;
    this.username = username;
    this.token = token;
    this.imageFile = imageFile;
  }

  public Map<String, String> getParams()
  {
    HashMap params = new HashMap(4);
    params.put("username", this.username);
    params.put("token", this.token);
    return params;
  }

  public Map<String, byte[]> getPostEntities()
  {
    // No raw byte parts are sent; the only body part is the file from getPostFiles.
    return null;
  }

  public Map<String, File> getPostFiles()
  {
    HashMap files = new HashMap(1);
    files.put("file", this.imageFile);
    return files;
  }

  public String getURL()
  {
    return UrlConfig.getUploadPicUrl();
  }

  public void onCancel()
  {
    UpdateHeadImageEvent event = new UpdateHeadImageEvent();
    event.errorCode = -5;
    NotificationCenter.getInstance().post("updateUserImg", event);
  }

  public void onError(int errorCode)
  {
    UpdateHeadImageEvent event = new UpdateHeadImageEvent();
    event.errorCode = errorCode;
    NotificationCenter.getInstance().post("updateUserImg", event);
  }

  public void onSuccess()
  {
    FileUtils.deleteFile(this.imageFile.getAbsolutePath());
    AccountInfo accountInfo = this.session.getAccountInfo();
    if (accountInfo != null)
    {
      accountInfo.headIconUrl = this.imageUrl;
      this.session.saveAccount();
    }
    UpdateHeadImageEvent event = new UpdateHeadImageEvent();
    event.errorCode = 0;
    event.imageUrl = this.imageUrl;
    NotificationCenter.getInstance().post("updateUserImg", event);
    // Cleared after posting, so a later success on this object does not repeat the old URL.
    this.imageUrl = null;
  }

  public int parse(HttpEntity entity)
  {
    // Result codes: status 1 gives 0, status 0 gives 22, any read or JSON failure gives -1, and
    // any other status gives 1. That includes a missing status, which optInt reads as -1.
    int result = 1;
    try
    {
      byte[] bytes = EntityUtils.toByteArray(entity);
      String jsonStr = new String(bytes, "utf-8");
      Logger.d("UpdateHeadImageProvider", "jsonStr is %s", new Object[] { jsonStr });
      JSONObject json = new JSONObject(jsonStr);
      int status = json.optInt("status", -1);
      if (status == 0)
      {
        result = 22;
      }
      else if (status == 1)
      {
        String url = json.optString("url");
        if (url == null)
          Logger.log("UpdateHeadImageProvider", "can not get the success img url!");
        this.imageUrl = url;
        result = 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result = -1;
    }
    return result;
  }

  public boolean supportPost()
  {
    return true;
  }
}
