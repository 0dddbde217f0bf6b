package com.ralsadex.account.base;

import android.view.View;

class TitleBaseBackListener
  implements View.OnClickListener
{
  final TitleBaseActivity activity;
  
  TitleBaseBackListener(TitleBaseActivity paramTitleBaseActivity)
  {
    this.activity = paramTitleBaseActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Any tap on the title area acts like the back key.
    this.activity.onBackClicked();
  }
}
