/*
 * Handles a click in a choice dialog. It dismisses the dialog first, then passes the chosen index
 * to RegisterActivity.selectAccountType.
 */
package com.ralsadex.account.activity.register;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    ChoiceClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        dialog.dismiss();
        activity.selectAccountType(which);

    }
}
