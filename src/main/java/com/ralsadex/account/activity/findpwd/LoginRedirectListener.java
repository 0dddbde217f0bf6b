/*
 * Dialog click handler that, on the positive button, sends the user from ResetPwdActivity back to
 * a login screen and finishes the activity. The activity's sso flag chooses between the app's own
 * login action and the SDK login action. The SDK action also receives the activity's appId and
 * packageName.
 */
package com.ralsadex.account.activity.findpwd;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener {

    final ResetPwdActivity activity;

    LoginRedirectListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed for every button, but only the positive one navigates.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!activity.sso) {
                Intent intent = new Intent("com.ralsadex.account.intent.login");
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login screen in the
                // task instead of stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent("com.ralsadex.account.sdk.intent.login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("appId", activity.appId);
                intent.putExtra("packageName", activity.packageName);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
