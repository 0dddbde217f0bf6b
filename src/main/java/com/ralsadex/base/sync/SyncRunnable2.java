/*
 * Delayed job posted by startSync and checkPlans: it clears startPending, calls the listener if
 * one is set, then runs checkPlans.
 */
package com.ralsadex.base.sync;

class SyncRunnable2 implements Runnable {

	final SyncManager manager;
	
	SyncRunnable2(SyncManager mgr) {
		this.manager = mgr;
	}
	
	@Override
	public void run() {
		manager.startPending = false;
		SyncListener2 listener = manager.listener;
		if(listener != null) {
			listener.onSyncFinished(manager);
		}
		
		manager.checkPlans();
	}

}
