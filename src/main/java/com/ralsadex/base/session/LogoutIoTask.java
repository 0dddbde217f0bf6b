/*
 * Runnable that AccountHelper.logout queues to run the manager's local logout.
 */
package com.ralsadex.base.session;

class LogoutIoTask implements Runnable {

	final AccountHelper helper;

	LogoutIoTask(AccountHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		helper.accountService.logout();
	}
}
