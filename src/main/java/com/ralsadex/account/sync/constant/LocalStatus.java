package com.ralsadex.account.sync.constant;

/**
 * Whether a data item on the client is deleted or not. Also refer to {@link SyncStatus}.
 */
public class LocalStatus {
	
	/**
	 * Marks the data as deleted.
	 */
	public static final int DELETE = 0;

	/**
	 * Marks the data as normal.
	 */
	public static final int NORMAL = 1;
    
}
