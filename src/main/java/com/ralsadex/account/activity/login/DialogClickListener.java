/*
 * Dialog button handler that always dismisses the dialog and, for the positive button only,
 * disables the login button on the owning activity.
 */
package com.ralsadex.account.activity.login;

import android.content.DialogInterface;

class DialogClickListener
    implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    DialogClickListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // -1 is DialogInterface.BUTTON_POSITIVE, so negative and neutral clicks only dismiss the
        // dialog.
        if(which == -1)
        {
            this.activity.disableLoginButton();
        }
    }
}
