/*
 * Receives the "resetPwdBySafeCode" notification posted by ResetPwdRequest and updates
 * ResetPwdActivity. Code 0 shows the success state, -5 (cancellation) rebuilds the content, and
 * any other code goes to showPwdError.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class ResetPwdListener implements KeyedListener<ResponseData> {

    final ResetPwdActivity activity;

    ResetPwdListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(String key, ResponseData value) {
        // The loading indicator is dismissed for every notification, even one with a different
        // key.
        UiHelper.dismissLoading();
        if ("resetPwdBySafeCode".equals(key)) {
            if (value.errorCode == 0) {
                activity.showResetSuccess();
            } else if (value.errorCode == -5) {
                activity.inflateContent();
            } else {
                activity.showPwdError(value.errorCode);
            }
        }
    }
}
