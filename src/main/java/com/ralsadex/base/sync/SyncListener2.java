/*
 * Called by SyncRunnable2 when a delayed sync run fires, before checkPlans.
 */
package com.ralsadex.base.sync;

public interface SyncListener2 {

	public void onSyncFinished(SyncManager mgr);
	
}
