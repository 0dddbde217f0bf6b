/*
 * Closes the privacy activity when the done button, which initViews attaches this listener to, is
 * clicked.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.view.View;

class WizardPrivacyClickListener
  implements View.OnClickListener
{
  final WizardUserPrivacyActivity activity;
  
  WizardPrivacyClickListener(WizardUserPrivacyActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
