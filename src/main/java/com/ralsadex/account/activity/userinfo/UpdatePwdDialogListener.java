package com.ralsadex.account.activity.userinfo;

import android.content.DialogInterface;
import android.content.Intent;

class UpdatePwdDialogListener
  implements DialogInterface.OnClickListener
{
  final UpdatePwdActivity activity;

  UpdatePwdDialogListener(UpdatePwdActivity paramUpdatePwdActivity)
  {
    this.activity = paramUpdatePwdActivity;
  }

  /**
   * After a password change the user must log in again: go home, open login flagged "FromPwd",
   * then close this screen.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.returnToHome();
    Intent localIntent = new Intent("com.ralsadex.account.intent.login");
    localIntent.putExtra("FromPwd", true);
    this.activity.startActivity(localIntent);
    this.activity.finish();
  }
}
