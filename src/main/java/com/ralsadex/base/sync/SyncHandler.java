/*
 * Runs SyncManager scheduling on the given looper: message 1 drops any duplicate 1s still queued
 * and runs the next task, and message 2 retries schedulePost.
 */
package com.ralsadex.base.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SyncHandler extends Handler {
	
	final SyncManager manager;

	public SyncHandler(SyncManager mgr, Looper looper) {
		super(looper);
		this.manager = mgr;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			removeMessages(1);
			manager.runNextTask();
		}else if(msg.what == 2) {
			manager.schedulePost();
		}
	}
}
