package com.ralsadex.account.authentication.setupwizard;

import android.content.DialogInterface;

class WizardDialogClickListener
  implements DialogInterface.OnClickListener
{
  final WizardEntryActivity activity;
  
  WizardDialogClickListener(WizardEntryActivity paramWizardEntryActivity)
  {
    this.activity = paramWizardEntryActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Any button dismisses. Only -1, DialogInterface.BUTTON_POSITIVE, disables the login button.
    paramDialogInterface.dismiss();
    if (paramInt == -1) {
      this.activity.setLoginButtonDisabled();
    }
  }
}
