/*
 * Accepts files that are visible, are not directories, and whose lowercased absolute path ends in
 * .jpg, .jpeg, .bmp, .png or .gif, after a bounds-only BitmapFactory probe of the file.
 * PhotoScanTask lists each directory through this filter to collect candidate images.
 */
package com.ralsadex.account.sync.photo.task;

import android.graphics.BitmapFactory;

import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileFilter;

/**
 * 对于文件的过滤
 */
class ImageFileFilter implements FileFilter {

    final PhotoScanTask scanTask;
    /**
     * One Options instance serves every probe; inJustDecodeBounds is set before each decode so
     * only the size fields are read.
     */
    BitmapFactory.Options options;

    ImageFileFilter(PhotoScanTask scanTask) {
        this.scanTask = scanTask;
        options = new BitmapFactory.Options();
    }

    @Override
    public boolean accept(File file) {
        // Stays false for directories, hidden files, other extensions and files whose probe
        // throws; a file named photo.JPG passes because the path is lowercased before the test.
        boolean ifRemove = false;
        if (!file.isDirectory() && !file.isHidden()) {

            if (file.getAbsolutePath().toLowerCase().endsWith(".jpg")
                    || file.getAbsolutePath().toLowerCase().endsWith(".jpeg")
                    || file.getAbsolutePath().toLowerCase().endsWith(".bmp")
                    || file.getAbsolutePath().toLowerCase().endsWith(".png")
                    || file.getAbsolutePath().toLowerCase().endsWith(".gif")) {

                try {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // Set as soon as decodeFile returns, whatever it returned, so for a listed
                    // extension only a thrown Throwable rejects the file.
                    ifRemove = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.debug("ScanPhotoTask", "Exception file = %s", file.getAbsolutePath());
                }
            } else {
                Logger.debug("ScanPhotoTask", "illegal file = %s", file.getAbsolutePath());
            }

        }
        return ifRemove;
    }
}
