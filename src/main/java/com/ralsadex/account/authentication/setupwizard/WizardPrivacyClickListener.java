package com.ralsadex.account.authentication.setupwizard;

import android.view.View;

class WizardPrivacyClickListener
  implements View.OnClickListener
{
  final WizardUserPrivacyActivity activity;
  
  WizardPrivacyClickListener(WizardUserPrivacyActivity paramWizardUserPrivacyActivity)
  {
    this.activity = paramWizardUserPrivacyActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // The done button only closes the privacy page and records nothing here.
    this.activity.finish();
  }
}
