/*
 * Receives the "setRegisterSQ" result and dismisses loading on every notification. On code 0 it
 * sets the verify status and leaves for the management screen. It ignores the cancel code -5 and
 * shows an error toast for any other code.
 */
package com.ralsadex.account.activity.register.id;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class SetSafeQuestionListener implements KeyedListener<ResponseData> {
    final SetSafeQuestionActivity activity;

    SetSafeQuestionListener(SetSafeQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(String name, ResponseData data) {
        UiHelper.dismissLoading();
        if ("setRegisterSQ".equals(name)) {

            if (data.errorCode == 0) {
                activity.setWaiting(true);
                activity.inflateContent();
            } else if (data.errorCode != -5) {//不是取消，显示error
                activity.showError(data.errorCode);
            }
        }
    }
}
