/*
 * Forwards a click on the view it is attached to into the activity's saveCropImage, using the
 * activity given at construction.
 */
package com.ralsadex.account.activity.userinfo;

import android.view.View;

class CropImageClickListener
  implements View.OnClickListener
{
  final CropImageUIActivity activity;

  CropImageClickListener(CropImageUIActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.saveCropImage();
  }
}
