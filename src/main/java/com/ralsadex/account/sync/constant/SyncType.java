/*
 * Identifiers for sync types; photo syncing is the only one defined.
 */
package com.ralsadex.account.sync.constant;

public class SyncType {
	
	public static final String PHOTO_SYNC = "PHOTO_SYNC";

}
