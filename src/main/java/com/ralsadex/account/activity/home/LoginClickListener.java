/*
 * Opens the login action for a result with request code 1; updateLoginView attaches it when the
 * user is signed out.
 */
package com.ralsadex.account.activity.home;

import android.content.Intent;
import android.view.View;

class LoginClickListener implements View.OnClickListener {

    final HomeActivity activity;

    LoginClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.ralsadex.account.intent.login");
        activity.startActivityForResult(intent, 1);
    }

}
