/*
 * Receives UpdateStatus events for UpdateService and calls stopSelf on it when checkStatus is 1;
 * any other status leaves the service running.
 */
package com.ralsadex.account.update;

import com.ralsadex.base.update.UpdateStatus;
import com.ralsadex.framework.notification.EventListener;

class UpdateServiceStopper implements EventListener<UpdateStatus> {

	final UpdateService service;
	
	UpdateServiceStopper(UpdateService service) {
		this.service = service;
	}
	
	@Override
	public void onEvent(UpdateStatus event) {
		if (event.checkStatus == 1) {
			service.stopSelf();
		}
	}

}
