/*
 * Image-loading callbacks for head images. On completion the loaded bitmap goes into an ImageView,
 * with a default drawable as the fallback. On failure the failure type is logged, or a toast is
 * shown for denied network, and then the same default drawable is set. Views that are not
 * ImageViews are left untouched, and the two single-letter callbacks do nothing.
 */
package com.ralsadex.account.activity.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.common.imageloader.core.assist.FailReason;
import com.ralsadex.common.imageloader.core.listener.ImageLoadingListener;
import com.ralsadex.framework.log.Logger;

public class HeadImageLoadListener
  implements ImageLoadingListener
{
  Context context;

  public HeadImageLoadListener(Context context)
  {
    this.context = context;
  }

  /**
   * Only NETWORK_DENIED reaches the user. The other listed types are only logged, UNKNOWN falls
   * through to the last log line, and unlisted types return silently.
   */
  private void showLoadError(FailReason.FailType failType)
  {
    switch (failType)
    {
    default:
      return;
    case IO_ERROR:
      Logger.d("HeadImageLoaderLisenter", "input/output error");
      return;
    case DECODING_ERROR:
      Logger.d("HeadImageLoaderLisenter", "image decode error");
      return;
    case NETWORK_DENIED:
      UiHelper.showToastText(this.context, this.context.getString(R.string.register_error_server_is_error), true);
      return;
    case OUT_OF_MEMORY:
      Logger.d("HeadImageLoaderLisenter", "out of memory");
      return;
    case UNKNOWN:
    }
    Logger.d("HeadImageLoaderLisenter", "unknown error");
  }

  public void a(String imageUri, View view)
  {
  }

  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
  {
    if ((view instanceof ImageView))
    {
      ImageView imageView = (ImageView)view;
      if (loadedImage != null)
      {
        imageView.setImageBitmap(loadedImage);
        return;
      }
      // A null bitmap with no reported error is treated like a miss and gets the default drawable.
      imageView.setImageResource(R.drawable.ic_moren_big);
    }
  }

  public void onLoadingFailed(String imageUri, View view, FailReason failReason)
  {
    if ((view instanceof ImageView))
    {
      ImageView imageView = (ImageView)view;
      showLoadError(failReason.getType());
      imageView.setImageResource(R.drawable.ic_moren_big);
    }
  }

  public void b(String imageUri, View view)
  {
  }
}
