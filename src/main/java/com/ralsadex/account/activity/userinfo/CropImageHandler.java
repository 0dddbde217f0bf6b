/*
 * Handles message 0, which CropImageSaveThread sends after loading. It either shows the loaded
 * bitmap in the crop view at the activity's width and height, or closes the activity. Every other
 * message is ignored.
 */
package com.ralsadex.account.activity.userinfo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

class CropImageHandler extends Handler
{
  final CropImageUIActivity activity;

  CropImageHandler(CropImageUIActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return;
    case 0:
    }
    if (this.activity.bitmap != null)
    {
      this.activity.cropImageView.setImage(new BitmapDrawable(this.activity.bitmap), this.activity.width, this.activity.height);
      return;
    }
    // No bitmap was loaded, so the activity reports result code 0 and closes.
    this.activity.setResult(0);
    this.activity.finish();
  }
}
