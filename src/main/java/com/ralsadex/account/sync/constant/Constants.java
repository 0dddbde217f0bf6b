/*
 * Shared names and codes for the sync code: two table names, a task-finished code, codes for lock
 * request and release results, and a batch size of 50 items per photo sync request.
 */
package com.ralsadex.account.sync.constant;

/**
 * Constant values used across the application.
 *
 */
public class Constants {

    public static final String SYNC_TYPE_DATA_TABLE_NAME = "SyncTypeData";

    public static final String PHOTO_SYNC_LOCK_DATA_TABLE_NAME = "SyncLockData";

    public static final int TASK_FINISH = 0;

    public static final int REQUEST_LOCK_SUCCESS = 16;
    public static final int REQUEST_LOCK_FAILED = 17;
    public static final int RELEASE_LOCK_SUCCESS =18;

    public static final int PHOTO_SYNC_ONE_REQUEST_COUNT = 50;
}
