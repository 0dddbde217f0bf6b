package com.ralsadex.account.sync.data;

import com.ralsadex.base.utils.Md5Utils;
import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.log.Logger;

import java.io.File;

/**
 * Sync record for one file. The path, name, size and modification time are copied when the record
 * is built from a File.
 */
public class FileSyncData extends SyncData {
    @Column
    public String filePath;

    @Column
    public String fileName;

    @Column
    public long fileSize;

    @Column
    public long lastModifyTime;


    public FileSyncData() {
    }

    public FileSyncData(File file) {
        this.filePath = file.getAbsolutePath();
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.lastModifyTime = file.lastModified();

        Logger.verbose("FileSyncData", "filePath = %s, fileName = %s, fileSize = %s, lastModifyTime = %s", this.filePath, this.fileName, this.fileSize + "", this.lastModifyTime + "");
    }

    @Override
    public void genSyncId() {
        super.genSyncId();
    }

    @Override
    public void init() {
        // The content hash is filled in before super.init() generates the sync id and sets the
        // ready-for-upload status.
        this.reCalculateHash();
        super.init();
    }

    @Override
    public void reCalculateHash() {
        super.reCalculateHash();
        // The hash is read again from filePath, not from the File passed to the constructor.
        // syncStatus 6 matches ready-for-upload, but localSatus is left as it was.
        syncContentId = Md5Utils.computeMd5(new File(this.filePath));
        this.syncStatus = 6;
    }
}
