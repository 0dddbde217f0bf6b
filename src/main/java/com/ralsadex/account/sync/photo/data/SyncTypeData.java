package com.ralsadex.account.sync.photo.data;

import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * A sync type switched on, such as "PHOTO_SYNC"; SyncManagerServier restarts each one.
 */
@Table(version = 1)
public class SyncTypeData {
    @Id(strategy = 1)
    public String type;
}
