/*
 * Handles the two buttons of a dialog shown by EcardTempActivity. Negative returns to HomeActivity
 * and positive opens EcardActivateActivity; in both cases the dialog is dismissed and the current
 * activity finished, and any other button does nothing.
 */
package com.ralsadex.account.activity.card;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralsadex.account.activity.home.HomeActivity;

class EcardTempDialogListener implements DialogInterface.OnClickListener {
    
    final EcardTempActivity activity;
    
    EcardTempDialogListener(EcardTempActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            Intent intent = new Intent(activity, HomeActivity.class);
            // If HomeActivity is already in the task, CLEAR_TOP finishes the activities above it
            // instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            Intent intent = new Intent(activity, EcardActivateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
    
}
