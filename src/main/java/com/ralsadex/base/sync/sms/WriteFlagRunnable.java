/*
 * Sets writePending on its task so onFinished or cancel quits the looper.
 */
package com.ralsadex.base.sync.sms;

class WriteFlagRunnable implements Runnable {

	final SmsSyncTask owner;

	WriteFlagRunnable(SmsSyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.writePending = true;
	}

}
