/*
 * Background job started by EcardTempHandler. It saves the activity's imei, model and serial to
 * the external card file when that path is set, uploads the warranty data over SOAP, and reports
 * the outcome to the activity's handler as a message code.
 */
package com.ralsadex.account.activity.card;

import android.text.TextUtils;

class EcardFetchTask implements Runnable {
    
    final EcardTempHandler handler;
    
    EcardFetchTask(EcardTempHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        String user = handler.activity.getDefaultImei();
        // Position matters: writeUserCard writes these three values under the tags imei, serial
        // and date, in that order.
        String[] cardInfo = {
            handler.activity.imei, handler.activity.model, handler.activity.serial
        };
        if (!TextUtils.isEmpty(handler.activity.externalInfoPath)) {
            EcardXmlStore.writeUserCard(handler.activity.externalInfoPath, cardInfo);
        }
        int result = EcardUtil.uploadWarranty(handler.activity, user, handler.activity.imei,
                handler.activity.serial, handler.activity.model);
        // uploadWarranty returns 0 for T, 1 for F and -1 on failure, which map to 4098, 4099 and
        // 4100; any other value sends no message.
        switch (result) {
            case 0:
                handler.activity.handler.sendEmptyMessage(4098);
                break;
            case 1:
                handler.activity.handler.sendEmptyMessage(4099);
                break;
            case -1:
                handler.activity.handler.sendEmptyMessage(4100);
                break;
            default:
                break;                
        }
    }
    
}
