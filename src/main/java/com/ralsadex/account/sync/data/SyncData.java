package com.ralsadex.account.sync.data;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * Base record stored in the database; syncId is the id column. The two status fields together
 * drive isNeedUploadData() and isNeedDownlaodData().
 */
@Table(version = 3)
public class SyncData {

    @Id(strategy = 1)
    public String syncId;

    @Column
    public String syncContentId;

    @Column
    public int syncStatus;

    @Column
    public long lastSyncTime;

    @Column
    public long lasySyncSeq;

    @Column
    public int localSatus;

    /**
     * The id is generated first, then the status becomes 6/1, so isNeedUploadData() returns true
     * afterwards.
     */
    public void init() {
        this.genSyncId();
        setReadyForUploadStatus();
    }

    public void genSyncId() {
    }

    public void reCalculateHash() {
    }

    /**
     * Delete uses the same syncStatus 6 as upload; localSatus 0 keeps isNeedUploadData() false.
     */
    public void setDeleteStatus() {
        syncStatus = 6;
        localSatus = 0;
    }

    /**
     * Deleted, upload-finished and download-finished all store 4. Only localSatus (0 versus 1)
     * tells deleted apart.
     */
    public void setDeletedFinishStatus() {
        syncStatus = 4;
        localSatus = 0;
    }
    public void setNeedDownloadStatus() {
        syncStatus = 7;
        localSatus = 1;
    }

    public void setUploadFinsihStatus() {
        syncStatus = 4;
        localSatus = 1;
    }

    public void setReadyForUploadStatus() {
        this.syncStatus = 6;
        localSatus = 1;
    }

    public void setDownloadFinishStatus() {
        syncStatus = 4;
        localSatus = 1;
    }

    public void setNewStatus() {
        syncStatus = 1;
        localSatus = 1;
    }

    public boolean isNeedUploadData() {
        return this.syncStatus == 6 && localSatus == 1;
    }

    public boolean isNeedDownlaodData() {
        return this.syncStatus == 7 && localSatus == 1;
    }
}
