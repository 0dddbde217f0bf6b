/*
 * Routes clicks on the sync settings screen: each row layout flips its own checkbox, the back icon
 * closes the activity through finish(), and the next-step view ends it through finishOk(). Unknown
 * ids are ignored.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.view.View;

import com.ralsadex.account.china.R;

class WizardSyncClickListener
  implements View.OnClickListener
{
  final WizardSyncSettingActivity activity;
  
  WizardSyncClickListener(WizardSyncSettingActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.contacts_layout: 
      // The row inverts the current state rather than setting one: a checked contacts box becomes
      // unchecked.
      this.activity.contactsCb.setChecked(!this.activity.contactsCb.isChecked());
      return;
    case R.id.sms_layout: 
      this.activity.smsCb.setChecked(!this.activity.smsCb.isChecked());
      return;
    case R.id.call_log_layout: 
      this.activity.callLogCb.setChecked(!this.activity.callLogCb.isChecked());
      return;
    case R.id.iv_back: 
      this.activity.finish();
      return;
    case R.id.next_step_view: 
      this.activity.finishOk();
      return;
    default: 
      return;
    }
  }
}
