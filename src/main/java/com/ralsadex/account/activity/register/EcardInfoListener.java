/*
 * Handles the "saveEcardInfo" and "getEcardInfo" results for RegisterActivity and dismisses
 * loading on every notification. A successful get marks the card bound, keeps the result's date as
 * pendingEcardId and saves it at once. The outcome of that save comes back here under
 * "saveEcardInfo".
 */
package com.ralsadex.account.activity.register;

import com.ralsadex.account.activity.card.EcardInfoResult;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

/**
 * 电子卡相关信息监听类
 * <p/>
 */
class EcardInfoListener implements KeyedListener<ResponseData> {
    final RegisterActivity activity;

    EcardInfoListener(RegisterActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onNotify(String name, ResponseData data) {
        UiHelper.dismissLoading();

        if ("saveEcardInfo".equals(name)) {
            if (data.errorCode == 0) {
                activity.onEcardActivated();
            } else {
                activity.navigateAfterRegister();
            }
        } else if ("getEcardInfo".equals(name)) {
            if (data.errorCode == 0) {
                activity.ecardBound = true;
                EcardInfoResult result = (EcardInfoResult) data;
                activity.pendingEcardId = result.date;
                activity.saveEcardInfo(activity.pendingEcardId);
            } else if (data.errorCode != -5) {
                activity.onEcardIdle();
            }
        }
    }
}
