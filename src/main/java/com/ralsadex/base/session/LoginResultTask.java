/*
 * Runnable posted on the "io" looper after startSession; hands the login result to the callback
 * with the caller's result code.
 */
package com.ralsadex.base.session;

class LoginResultTask implements Runnable {
	
	final AccountManager2 manager;
	private final AccountCallback listener;
	private final AccountInfo info;
	private final int index;
	
	LoginResultTask(AccountManager2 manager, AccountCallback listener, AccountInfo info,int index){
		this.manager = manager;
		this.listener = listener;
		this.info = info;
		this.index = index;
	}

	@Override
	public void run() {
		this.listener.onAccountResultWithCode(manager, info, index);
	}
}
