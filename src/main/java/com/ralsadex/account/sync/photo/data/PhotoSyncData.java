package com.ralsadex.account.sync.photo.data;

import android.graphics.BitmapFactory;

import com.ralsadex.account.sync.data.FileSyncData;
import com.ralsadex.framework.db.annotation.Column;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Sync record of one photo. fileSubpath is the path below the sync root, as exchanged with the
 * server; syncId is the picInfoId.
 */
public class PhotoSyncData extends FileSyncData {
    @Column
    public int imageWidth;

    @Column
    public int imageHight;

    @Column
    public String fileSubpath;

    @Column
    public String url;

    public PhotoSyncData() {
    }

    public PhotoSyncData(File file) {
        super(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        this.imageWidth = options.outWidth;
        this.imageHight = options.outHeight;
    }

    /**
     * Takes the path below the first root that holds the file, e.g. "/Camera/a.jpg".
     */
    public void setRelativePath(List<String> roots) {
        for (String root : roots) {
            String prefix = root.endsWith(File.separator) ? root.substring(0, root.length() - 1) : root;
            if (filePath != null && filePath.startsWith(prefix + File.separator)) {
                fileSubpath = filePath.substring(prefix.length());
                return;
            }
        }
    }

    @Override
    public void genSyncId() {
        if (syncId == null) {
            syncId = UUID.randomUUID().toString().replace("-", "");
        }
    }
}
