/*
 * Writes a sync checkbox change to the shared AccountContext, with contacts as 3, SMS as 1 and
 * call log as 2. Turning SMS on also starts the activity's SMS write-permission check, but turning
 * it off does not.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.widget.CompoundButton;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.china.R;

class WizardSyncCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final WizardSyncSettingActivity activity;
  
  WizardSyncCheckListener(WizardSyncSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    // Nothing is written before the activity holds syncSetting, or when the change did not arrive
    // while the button was pressed, as with a setChecked call from code.
    if ((this.activity.syncSetting == null) || (!button.isPressed())) {
      return;
    }
    switch (button.getId())
    {
    case R.id.contacts_cb: 
      ((AccountContext)AccountContext.getInstance()).setSyncEnabled(3, isChecked);
      return;
    case R.id.sms_cb: 
      ((AccountContext)AccountContext.getInstance()).setSyncEnabled(1, isChecked);
      if (isChecked) {
        this.activity.checkSmsWritePermission();
      }
      return;
    case R.id.call_log_cb: 
      ((AccountContext)AccountContext.getInstance()).setSyncEnabled(2, isChecked);
      return;
    default: 
      return;
    }
  }
}
