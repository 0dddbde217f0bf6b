/*
 * Runs on the Timer's background thread and only posts message 4098 to the service's handler, so
 * retryIfNeeded itself runs on the handler's thread.
 */
package com.ralsadex.account.activity.card;

import java.util.TimerTask;

/**
 * 定时发送检查激活状态的消息
 */
class InformTimerTask extends TimerTask {

	final ECardInformService service;

	InformTimerTask(ECardInformService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.handler.sendEmptyMessage(4098);
	}
}
