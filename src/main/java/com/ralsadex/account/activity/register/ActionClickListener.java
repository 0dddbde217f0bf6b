/*
 * Sends a click on any view to RegisterActivity.openPrivacyPage with a null argument. It does not
 * check which view was clicked.
 */
package com.ralsadex.account.activity.register;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    ActionClickListener(RegisterActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {

        activity.openPrivacyPage(null);


    }
}
