/*
 * Closes RegisterActivity only when the dialog's positive button is pressed. Other buttons and
 * list-item clicks do nothing here.
 */
package com.ralsadex.account.activity.register;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    ConfirmClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.closeActivity();
        }
    }
}
