/*
 * On a dialog button click, opens LoginActivity from the ECardInformService and then stops that
 * service.
 */
package com.ralsadex.account.activity.card;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralsadex.account.activity.login.LoginActivity;

class ECardInformLoginListener implements DialogInterface.OnClickListener {
    
    final ECardInformService service;
    
    ECardInformLoginListener(ECardInformService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(service, LoginActivity.class);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(i);
        service.stopSelfSafely();
    }
    
}
