/*
 * Receives the getEcardInfo result for EcardTempActivity. On success it marks the device
 * activated, writes the card info to the internal file and, when set, to the external file, then
 * triggers the warranty upload through message 4097. On a non-cancel error it inflates the
 * activity's content, and in all cases it finally calls checkActivation.
 */
package com.ralsadex.account.activity.card;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class EcardTempListener implements KeyedListener<ResponseData> {
    
    final EcardTempActivity activity;
    
    EcardTempListener(EcardTempActivity activity) {
        this.activity = activity;    
    }

    @Override
    public void onNotify(String key, ResponseData data) {
        UiHelper.dismissLoading();
        if ("getEcardInfo".equals(key)) {
            if (data.errorCode == 0) {
                activity.skipDialog = true;
                EcardInfoResult rs = (EcardInfoResult) data;
                // The server's time value, delivered as rs.date, is kept in activity.serial and
                // later sent as the upload time by EcardFetchTask.
                activity.serial = rs.date;
                String[] cardInfo = {
                    activity.imei, activity.model, activity.serial
                };
                EcardUtil.markActivated(activity);
                EcardXmlStore.writeUserCard(activity.infoPath, cardInfo);
                if (activity.externalInfoPath != null) {
                    EcardXmlStore.writeUserCard(activity.externalInfoPath, cardInfo);
                }
                activity.handler.sendEmptyMessage(4097);
            } else if (data.errorCode != -5) {
                activity.inflateContent();
            }
            // Runs for success, error and cancel alike.
            activity.checkActivation(activity.rootView);
        }
    }
    
}
