/*
 * Routes results of the "Register" and "fetchIDS" requests to RegisterActivity and dismisses
 * loading first on every notification. Any non-zero code is handled before the name is checked.
 * The cancel code -5 that providers publish goes to doNothing, and every other error from either
 * request goes to showErrorToast.
 */
package com.ralsadex.account.activity.register;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.notification.KeyedListener;

class RegisterNotificationListener implements KeyedListener<ResponseData> {
    final RegisterActivity activity;

    RegisterNotificationListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(String name, ResponseData data) {
        boolean fromWizard = false;
        UiHelper.dismissLoading();
        if (data.errorCode == 0) {
            if (name.equals("Register")) {
                ResultEvent bundle = (ResultEvent) data;
                if (bundle.extras != null) {
                    // When FROM_WIZARD is present it must be a Boolean. If it is absent or null,
                    // fromWizard stays false.
                    Object object = bundle.extras.get("FROM_WIZARD");
                    if (object != null) {
                        fromWizard = (Boolean) object;
                    }
                }

                // Only outside the wizard flow, the account uid is stored as a decimal string
                // before registerEcard runs.
                if (!fromWizard) {
                    long uid = activity.accountManager.getAccountInfo().uid;
                    activity.userId = String.valueOf(uid);
                    activity.registerEcard();
                }
            } else if (name.equals("fetchIDS")) {
                activity.handleSuggestResponse(data);
            }

        } else if (data.errorCode == -5)
        {
            activity.doNothing();
        } else
        {
            activity.showErrorToast(data.errorCode);
        }

    }

}
