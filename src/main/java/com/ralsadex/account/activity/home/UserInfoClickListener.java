/*
 * Click handler for the account-name label; it opens the user centre through
 * HomeActivity.goUserInfo, which checks sign-in first.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class UserInfoClickListener implements View.OnClickListener {

    final HomeActivity activity;

    UserInfoClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.goUserInfo();
    }

}
