/*
 * Forwards clicks on the title container to the activity's onBackClicked, which by default calls
 * onBackPressed.
 */
package com.ralsadex.account.base;

import android.view.View;

class TitleBaseBackListener
  implements View.OnClickListener
{
  final TitleBaseActivity activity;
  
  TitleBaseBackListener(TitleBaseActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.onBackClicked();
  }
}
