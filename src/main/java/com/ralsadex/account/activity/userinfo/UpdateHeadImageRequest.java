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

/**
 * Multipart upload of a new head image. Results reach "updateUserImg" listeners as
 * UpdateHeadImageEvent.
 */
public class UpdateHeadImageRequest
  implements MultipartRequest
{
  String imageUrl;
  AccountManager2 session;
  String username;
  String token;
  File imageFile;

  public UpdateHeadImageRequest(AccountManager2 paramAccountManager2, String paramString1, String paramString2, File paramFile)
  {
    this.session = paramAccountManager2;
    this.username = paramString1;
    this.token = paramString2;
    this.imageFile = paramFile;
  }

  public Map<String, String> getParams()
  {
    // Only username and token are sent as form fields; the image travels as the "file" part.
    HashMap localHashMap = new HashMap(4);
    localHashMap.put("username", this.username);
    localHashMap.put("token", this.token);
    return localHashMap;
  }

  public Map<String, byte[]> getPostEntities()
  {
    return null;
  }

  public Map<String, File> getPostFiles()
  {
    HashMap localHashMap = new HashMap(1);
    localHashMap.put("file", this.imageFile);
    return localHashMap;
  }

  public String getURL()
  {
    return UrlConfig.getUploadPicUrl();
  }

  public void onCancel()
  {
    UpdateHeadImageEvent localUpdateHeadImageEvent = new UpdateHeadImageEvent();
    // -5 marks cancellation; the listeners shown raise no error toast for it.
    localUpdateHeadImageEvent.errorCode = -5;
    NotificationCenter.getInstance().post("updateUserImg", localUpdateHeadImageEvent);
  }

  public void onError(int paramInt)
  {
    UpdateHeadImageEvent localUpdateHeadImageEvent = new UpdateHeadImageEvent();
    localUpdateHeadImageEvent.errorCode = paramInt;
    NotificationCenter.getInstance().post("updateUserImg", localUpdateHeadImageEvent);
  }

  public void onSuccess()
  {
    // The local image file is deleted on success, before listeners are told.
    FileUtils.deleteFile(this.imageFile.getAbsolutePath());
    AccountInfo localAccountInfo = this.session.getAccountInfo();
    if (localAccountInfo != null)
    {
      // The cached account is updated and persisted before the event is posted, so listeners read
      // the new URL from it.
      localAccountInfo.headIconUrl = this.imageUrl;
      this.session.saveAccount();
    }
    UpdateHeadImageEvent localUpdateHeadImageEvent = new UpdateHeadImageEvent();
    localUpdateHeadImageEvent.errorCode = 0;
    localUpdateHeadImageEvent.imageUrl = this.imageUrl;
    NotificationCenter.getInstance().post("updateUserImg", localUpdateHeadImageEvent);
    // Cleared after posting so a reused request cannot report an old URL.
    this.imageUrl = null;
  }

  /**
   * Maps the server status: 0 gives 22, 1 gives 0 and stores the url, anything else gives 1, and a
   * missing status (read as -1) also gives 1. An unreadable body gives -1.
   */
  public int parse(HttpEntity paramHttpEntity)
  {
    int i = 1;
    try
    {
      byte[] arrayOfByte = EntityUtils.toByteArray(paramHttpEntity);
      String str1 = new String(arrayOfByte, "utf-8");
      Logger.d("UpdateHeadImageProvider", "jsonStr is %s", new Object[] { str1 });
      JSONObject localJSONObject = new JSONObject(str1);
      int j = localJSONObject.optInt("status", -1);
      if (j == 0)
      {
        i = 22;
      }
      else if (j == 1)
      {
        String str2 = localJSONObject.optString("url");
        if (str2 == null)
          Logger.log("UpdateHeadImageProvider", "can not get the success img url!");
        this.imageUrl = str2;
        i = 0;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      i = -1;
    }
    return i;
  }

  public boolean supportPost()
  {
    return true;
  }
}
