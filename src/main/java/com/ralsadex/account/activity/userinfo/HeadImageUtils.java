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
  /**
   * Uses the app cache directory on external storage when it is mounted, otherwise the internal
   * cache. Both paths end in "headcache".
   */
  public static String getHeadCachePath(Context paramContext)
  {
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      return String.valueOf(AccountContext.getDirPath(DirType.cache)) + "/headcache";
    }
    File localFile1 = new File(paramContext.getCacheDir(), "headcache");
    return localFile1.getAbsolutePath();
  }

  /**
   * Writes the bitmap to the path as a 288x288 JPEG at quality 100, replacing any existing file.
   * Returns false on any exception.
   */
  public static boolean saveHeadImage(Bitmap paramBitmap, String paramString)
  {
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = paramString;
    Logger.d("UserHeadImageProcess", "saveImage %s", arrayOfObject);
    File localFile = new File(paramString);
    // A failed delete is only logged; opening the stream below overwrites the file anyway.
    if (localFile.exists())
    {
      Object[] arrayOfObject2 = new Object[1];
      arrayOfObject2[0] = Boolean.valueOf(localFile.delete());
      Logger.d("UserHeadImageProcess", "Delete old file is %b", arrayOfObject2);
    }
    FileOutputStream localObject = null;
    boolean bool1 = false;
    try
    {
      localObject = new FileOutputStream(localFile);
      // scale the image to 288x288 and store it as JPEG
      Matrix localMatrix = new Matrix();
      int i = paramBitmap.getWidth();
      int j = paramBitmap.getHeight();
      // Each axis is scaled separately. For example, 576x432 gives factors 0.5 and about 0.667, so
      // non-square input is stretched to a square.
      localMatrix.postScale(288.0F / i, 288.0F / j);
      Bitmap localBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, i, j, localMatrix, true);
      localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new BufferedOutputStream(localObject));
      localBitmap.recycle();
      bool1 = true;
    }
    catch (Exception localException)
    {
      Logger.logException(localException);
    }
    finally
    {
      if (localObject != null)
      {
        try
        {
          // A failing close returns false even when compress succeeded.
          localObject.close();
        }
        catch (Exception localException2)
        {
          bool1 = false;
        }
      }
    }
    return bool1;
  }
}
