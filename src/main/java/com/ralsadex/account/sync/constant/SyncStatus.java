package com.ralsadex.account.sync.constant;

/**
 * The status indicates whether a data item is synced, or is going to be 
 * synced. Also refer to {@link LocalStatus}.
 * 
 * @see LocalStatus
 */
public class SyncStatus {

	/**
	 * New item on local never synced 
	 */
	public static final int NEW = 1;
	
	
	/**
	 * The values are not contiguous. Compare against these constants rather than relying on their
	 * order.
	 */
	public static final int SYNCED = 4;
	
	public static final int READYSYNC = 6;
	
	public static final int NEED_DOWNLOADING = 7;

}
