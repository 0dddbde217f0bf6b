/*
 * Dialog button handler after a password change. It returns the activity to home, starts the login
 * intent action with FromPwd set to true, and then finishes the activity.
 */
package com.ralsadex.account.activity.userinfo;

import android.content.DialogInterface;
import android.content.Intent;

class UpdatePwdDialogListener
  implements DialogInterface.OnClickListener
{
  final UpdatePwdActivity activity;

  UpdatePwdDialogListener(UpdatePwdActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.returnToHome();
    Intent loginIntent = new Intent("com.ralsadex.account.intent.login");
    loginIntent.putExtra("FromPwd", true);
    this.activity.startActivity(loginIntent);
    this.activity.finish();
  }
}
