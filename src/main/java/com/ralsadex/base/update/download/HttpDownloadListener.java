/*
 * Receives the HTTP downloader's callbacks for one ApkDownloader run and writes the response body
 * directly into the item's target file. onPrepare sizes or resizes that file to the announced
 * total, opens it for random access and seeks to the resume offset. onData then writes each chunk
 * at the current position and reports a percent, and onComplete closes the file. The owner's
 * downloadItem is shared state, read for the target path and written with byte counts, and owner's
 * isCancelled is checked after every chunk so that onData can return false.
 */
package com.ralsadex.base.update.download;

import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.http.DownloadListener;
import com.ralsadex.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <ul>
 * The http download listener works for ApkDownloader.
 * <li>Complete the function in http downloadlistener inteface.</li>
 * </ul>
 * @see DownloadListener
 * @see ApkDownloader
 */
class HttpDownloadListener implements DownloadListener {

    /**
     * The downloaded bytes count.
     */
    long downloaded;

    /**
     * The total bytes of the intended result.
     */
    long total;

    /**
     * The ApkDownloader whose downloadItem supplies the target path and receives byte counts,
     * progress notices and write errors.
     */
    final ApkDownloader owner;

    /**
     * The file.
     */
    File cacheFile;

    /**
     * Open only between a successful onPrepare and onComplete, and null otherwise, which makes
     * onData ignore incoming data.
     */
    RandomAccessFile randomAccessFile;

    /**
     * Instantiates a new http download listener.
     */
    HttpDownloadListener(ApkDownloader owner) {
        this.owner = owner;
        downloaded = total = 0;
    }

    @Override
    public void onComplete(int reason, int size) {
    	Logger.d("ApkDownloader", "complete cause = %d, length = %d", reason, size);

        // Closing is skipped when onPrepare never opened the file, for example after it rejected a
        // small total.
        if (randomAccessFile != null) {
            try {
            	randomAccessFile.close();
            } catch (IOException e) {
            	Logger.printStackTrace(e);
            }
            randomAccessFile = null;
            Logger.v("ApkDownloader", "cache file path: %s ",
                    cacheFile.getName());
            cacheFile = null;
        }
    }

    @Override
    public boolean onPrepare(long downloadBytes, long totalBytes) {
    	Logger.d("ApkDownloader", "prepare total = %d, curpos = %d",
    			totalBytes, downloadBytes);
        // Totals of 204800 bytes or less are refused before any file is touched, and no write
        // error is reported for them.
        if (totalBytes <= 204800L) return false;
        String cacheFileName = owner.downloadItem.targetFile.getAbsolutePath();
        cacheFile = new File(cacheFileName);
        // A missing file is created at the full total size, and one whose length differs is
        // deleted and recreated, so writing always starts on a file of exactly totalBytes length;
        // a create failure is reported as a write error.
        if (!cacheFile.exists()) {
            try {
                FileUtils.createFile(cacheFile.getAbsolutePath(), totalBytes);
            } catch (Exception e) {
            	Logger.printStackTrace(e);
            	owner.onWriteError();
                return false;
            }
        }
        else if (cacheFile.length() != totalBytes) {
            cacheFile.delete();
            try {
                FileUtils.createFile(cacheFile.getAbsolutePath(), totalBytes);
            } catch (Exception e) {
            	Logger.printStackTrace(e);
            	owner.onWriteError();
                return false;
            }
        }
        try {
        	randomAccessFile = new RandomAccessFile(cacheFile, "rw");
        	// Seeking to downloadBytes resumes after the bytes already held; with 300000 of
        	// 1000000 bytes saved, writing continues at offset 300000.
        	randomAccessFile.seek(downloadBytes);
            this.downloaded = downloadBytes;
            this.total = totalBytes;

            owner.downloadItem.downloadedBytes = this.total;
            owner.downloadItem.totalBytes = this.downloaded;
            owner.reportProgress();
        } catch (IOException e) {
        	Logger.printStackTrace(e);
        	owner.onWriteError();
            return false;
        }
        return true;
    }

    @Override
    public boolean onData(byte[] buffer, int offset, int len) {
        if (randomAccessFile != null && len > 0) {
            try {
            	randomAccessFile.write(buffer, offset, len);
                downloaded += len;
                owner.downloadItem.totalBytes = downloaded;
                // Percent comes from the running count: after 250000 of 1000000 bytes,
                // 250000*100/1000000 = 25. total is never zero here because the file is only
                // opened for totals above 204800.
                int percent = (int) ((downloaded * 100) / total);
                owner.onProgress(percent);
                // Cancellation is checked after each write, so the chunk just received is still
                // stored and reported before false is returned.
                if (owner.isCancelled())
                    return false;

            } catch (IOException e) {
                // A failed write is reported as error 100001 through onWriteError and stops
                // further writing by returning false.
                owner.onWriteError();
                return false;
            }

        }
        return true;
    }

}
