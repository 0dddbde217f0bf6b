/*
 * Per-account on/off switches for syncing contacts, call records, SMS and album, all off by
 * default.
 */
package com.ralsadex.base.session;

import java.io.Serializable;

public class SyncSetting implements Serializable {

	private static final long serialVersionUID = 7570272372178303229L;
	
	/**
	 * The fields are volatile, so a change made on one thread is seen by reads on others.
	 */
	public volatile boolean enableContactsSyncing = false;
	public volatile boolean enableCallRecordsSyncing = false;
	public volatile boolean enableSMSSyncing = false;
	public volatile boolean enableAlbumSyncing = false;

}
