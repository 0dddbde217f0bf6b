/*
 * Dismisses the dialog on any button, and only for the positive button (which == -1,
 * DialogInterface.BUTTON_POSITIVE) also disables the activity's login button.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.content.DialogInterface;

class WizardDialogClickListener
  implements DialogInterface.OnClickListener
{
  final WizardEntryActivity activity;
  
  WizardDialogClickListener(WizardEntryActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if (which == -1) {
      this.activity.setLoginButtonDisabled();
    }
  }
}
