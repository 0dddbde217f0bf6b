package com.ralsadex.account.authentication.setupwizard;

import android.widget.CompoundButton;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.china.R;

class WizardSyncCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final WizardSyncSettingActivity activity;
  
  WizardSyncCheckListener(WizardSyncSettingActivity paramWizardSyncSettingActivity)
  {
    this.activity = paramWizardSyncSettingActivity;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // Only changes made while the box is pressed are saved, so setChecked calls from code write
    // nothing. Nothing is saved while syncSetting is null.
    if ((this.activity.syncSetting == null) || (!paramCompoundButton.isPressed())) {
      return;
    }
    switch (paramCompoundButton.getId())
    {
    // Sync types: 3 is contacts, 1 is SMS, 2 is call log.
    case R.id.contacts_cb: 
      ((AccountContext)AccountContext.getInstance()).setSyncEnabled(3, paramBoolean);
      return;
    case R.id.sms_cb: 
      ((AccountContext)AccountContext.getInstance()).setSyncEnabled(1, paramBoolean);
      // Only enabling SMS sync checks the SMS write permission.
      if (paramBoolean) {
        this.activity.checkSmsWritePermission();
      }
      return;
    case R.id.call_log_cb: 
      ((AccountContext)AccountContext.getInstance()).setSyncEnabled(2, paramBoolean);
      return;
    default: 
      return;
    }
  }
}
