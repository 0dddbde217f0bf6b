/*
 * Handles a click on any button of the dialog it is attached to by stopping the ECardInformService
 * through stopSelfSafely; the button index is ignored.
 */
package com.ralsadex.account.activity.card;

import android.content.DialogInterface;

class ECardInformCloseListener implements DialogInterface.OnClickListener {

    final ECardInformService service;

    ECardInformCloseListener(ECardInformService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.stopSelfSafely();
    }

}
