/*
 * Posted by readInfoAndSessions when a stored valid session is restored; reports it to the
 * callback with result code 0.
 */
package com.ralsadex.base.session;

class AccountReadyTask implements Runnable {
	final AccountManager2 manager;
	private final AccountCallback listener;
	private final AccountInfo info;

	AccountReadyTask(AccountManager2 manager, AccountCallback listener, AccountInfo info) {
		this.manager = manager;
		this.listener = listener;
		this.info = info;
	}

	@Override
	public void run() {
		this.listener.onAccountResultWithCode(manager, info, 0);
	}
}
