/*
 * Accepts only directories that are not hidden, so PhotoScanTask can recurse into visible
 * subfolders while it walks its sync paths.
 */
package com.ralsadex.account.sync.photo.task;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受未隐藏的文件夹
 */
class DirectoryFilter implements FileFilter {
    final PhotoScanTask scanTask;

    DirectoryFilter(PhotoScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() && !file.isHidden();
    }
}
