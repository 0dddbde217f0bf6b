/*
 * Runs ECardInformService's timed steps on the handler's thread. Message 4097, sent one minute
 * after a boot start, stops the service if the card is activated and otherwise sets pendingCheck.
 * Message 4098, sent by each timer tick, calls retryIfNeeded.
 */
package com.ralsadex.account.activity.card;

import android.os.Handler;
import android.os.Message;

class InformHandler extends Handler {

	final ECardInformService service;

	InformHandler(ECardInformService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 4097:
				// Drops any other queued 4097 messages, so this check runs once.
				service.handler.removeMessages(4097);
				if (EcardUtil.isActivated(service)) {
					service.stopSelfSafely();
				} else {
					service.pendingCheck = true;
				}
				break;
			case 4098:
				service.retryIfNeeded();
				break;
			default:
				break;
		}
	}
}
