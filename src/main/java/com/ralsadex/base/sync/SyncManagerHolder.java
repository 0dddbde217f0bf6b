/*
 * Holds the single SyncManager, created when this class first initializes.
 */
package com.ralsadex.base.sync;

class SyncManagerHolder {
	
	static final SyncManager instance = new SyncManager();
	
}
