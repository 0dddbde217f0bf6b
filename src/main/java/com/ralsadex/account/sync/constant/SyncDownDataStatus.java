package com.ralsadex.account.sync.constant;

/**
 * Sync down Data should be add or delete
 */
public class SyncDownDataStatus {
	
	/**
	 * Mark the sync down data Add.
	 */
	public static final int ADD = 1;

	/**
	 * Mark the sync down data Delete.
	 */
	public static final int DELETE = 2;
    
}
