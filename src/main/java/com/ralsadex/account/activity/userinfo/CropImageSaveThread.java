/*
 * Runs off the main thread. When an image file is set, it reads the EXIF orientation. It then
 * loads the bitmap into the activity and sends message 0 to the activity's handler, which shows
 * the bitmap.
 */
package com.ralsadex.account.activity.userinfo;

class CropImageSaveThread extends Thread
{
  final CropImageUIActivity activity;

  CropImageSaveThread(CropImageUIActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    if (this.activity.imageFile != null)
      this.activity.readExifOrientation();
    this.activity.bitmap = this.activity.loadBitmap();
    this.activity.handler.sendEmptyMessage(0);
  }
}
