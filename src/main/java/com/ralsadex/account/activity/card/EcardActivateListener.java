/*
 * Receives notifications for the card save request, closes the loading indicator and routes the
 * outcome back to EcardActivateActivity.
 */
package com.ralsadex.account.activity.card;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class EcardActivateListener implements KeyedListener<ResponseData> {
    
    final EcardActivateActivity activity;
    
    EcardActivateListener(EcardActivateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(String key, ResponseData data) {
        UiHelper.dismissLoading();
        // Only the saveEcardInfo key is acted on; any other key just dismisses the loading UI.
        if ("saveEcardInfo".equals(key)) {
            // -5 is the code SaveEcardInfoProvider posts on cancel and gets a generic failure
            // toast, while other nonzero codes go to handleActivateResult.
            if (data.errorCode == 0)
                activity.onSaveSuccess();
            else if (data.errorCode != -5) {
                activity.handleActivateResult(data.errorCode);
            } else {
                UiHelper.showToastResource(activity, R.string.ecard_activate_failure, false);
            }
        }
    }

}
