/*
 * Stops the owning ECardInformService when the dialog it is registered on is cancelled, by calling
 * the service's stopSelfSafely method.
 */
package com.ralsadex.account.activity.card;

import android.content.DialogInterface;

class ECardInformCancelListener implements DialogInterface.OnCancelListener {
    
    final ECardInformService service;
    
    ECardInformCancelListener(ECardInformService service) {
        this.service = service;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        service.stopSelfSafely();
    }

}
