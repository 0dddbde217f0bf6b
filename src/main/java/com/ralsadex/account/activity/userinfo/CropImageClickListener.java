package com.ralsadex.account.activity.userinfo;

import android.view.View;

/**
 * Any click on the attached view saves the current crop.
 */
class CropImageClickListener
  implements View.OnClickListener
{
  final CropImageUIActivity activity;

  CropImageClickListener(CropImageUIActivity paramCropImageUIActivity)
  {
    this.activity = paramCropImageUIActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.saveCropImage();
  }
}
