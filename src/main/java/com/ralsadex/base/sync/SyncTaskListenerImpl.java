/*
 * Routes each executor's end report back to SyncManager: -5 cancels the task, 0 completes it, and
 * any other code stops it with that code in its event.
 */
package com.ralsadex.base.sync;

class SyncTaskListenerImpl implements SyncListener{

	final SyncManager manager;
	
	SyncTaskListenerImpl(SyncManager mgr) {
		this.manager = mgr;
	}
	
	@Override
	public void onSyncStart(SyncTask task) {
	}

	@Override
	public void onSyncEnd(SyncTask task, int errCode) {
		if(errCode == -5) {
			manager.cancelTask(task);
			return;
		}else if(errCode == 0){
			manager.completeTask(task);
			return;
		}
		
		manager.stopTasks(errCode, task);
	}

}
