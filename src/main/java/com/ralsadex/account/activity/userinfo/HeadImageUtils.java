/*
 * Helpers for head-image files: choosing a cache directory, and writing a bitmap to disk as a
 * 288x288 JPEG. saveHeadImage deletes any existing file at the path first. It reports success only
 * when both the compression and the stream close succeed.
 */
package com.ralsadex.account.activity.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class HeadImageUtils
{
  public static String getHeadCachePath(Context context)
  {
    // When external storage is mounted, the cache directory from AccountContext is used; otherwise
    // a headcache folder inside the internal cache directory is used.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      return String.valueOf(AccountContext.getDirPath(DirType.cache)) + "/headcache";
    }
    File headCacheDir = new File(context.getCacheDir(), "headcache");
    return headCacheDir.getAbsolutePath();
  }

  public static boolean saveHeadImage(Bitmap bitmap, String path)
  {
    Object[] logArgs = new Object[1];
    logArgs[0] = path;
    Logger.d("UserHeadImageProcess", "saveImage %s", logArgs);
    File file = new File(path);
    if (file.exists())
    {
      Object[] deleteLogArgs = new Object[1];
      deleteLogArgs[0] = Boolean.valueOf(file.delete());
      Logger.d("UserHeadImageProcess", "Delete old file is %b", deleteLogArgs);
    }
    FileOutputStream out = null;
    boolean saved = false;
    try
    {
      out = new FileOutputStream(file);
      // scale the image to 288x288 and store it as JPEG
      Matrix matrix = new Matrix();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // Each axis is scaled to 288 on its own. For example, a 576x288 source gets factors 0.5 and
      // 1.0 and comes out 288x288, so the aspect ratio can change.
      matrix.postScale(288.0F / width, 288.0F / height);
      Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
      scaled.compress(Bitmap.CompressFormat.JPEG, 100, new BufferedOutputStream(out));
      scaled.recycle();
      saved = true;
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (Exception ignored)
        {
          // A failed close turns the result back to false even when compression finished.
          saved = false;
        }
      }
    }
    return saved;
  }
}
