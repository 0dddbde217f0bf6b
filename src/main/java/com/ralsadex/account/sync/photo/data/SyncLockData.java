package com.ralsadex.account.sync.photo.data;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * The server sync lock held by one account, and when it was taken (ms).
 */
@Table(version = 1)
public class SyncLockData {
    @Id(strategy = 1)
    public String userAccount;

    @Column
    public String syncLock;

    @Column
    public long time;
}
