/*
 * Stops the ECardInformService passed in at construction whenever the dialog it is registered on
 * is dismissed, through the service's stopSelfSafely method.
 */
package com.ralsadex.account.activity.card;

import android.content.DialogInterface;

class ECardInformDismissListener implements DialogInterface.OnDismissListener {
    
    final ECardInformService service;
    
    ECardInformDismissListener(ECardInformService service) {
        this.service = service;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        service.stopSelfSafely();
    }

}
