package com.ralsadex.base.update.download;

import com.ralsadex.base.update.DownloadCallback;
import com.ralsadex.base.update.DownloadItem;
import com.ralsadex.base.update.UpdateTaskState;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkUtils;
import com.ralsadex.framework.network.http.HttpDownloader;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;
import java.net.URLEncoder;

/**
 * This is an apk downloader class implements the DownloadCallback interface.
 * <p>
 * Every change of the download is broadcast to observers as UpdateTaskState
 * notification data:
 *
 * <pre>
 * state 0 : the download is prepared (current percent)
 * state 1 : progress (0, 1, 2 ... 100)
 * state 2 : the download failed or was cancelled (error code)
 * state 3 : the download succeeded (0)
 * </pre>
 *
 * @see DownloadCallback
 * @see UpdateTaskState
 * @see DownloadItem
 */
public class ApkDownloader implements DownloadCallback{

    DownloadItem downloadItem;

    boolean cancelled;

    HttpDownloader httpRequest;

    boolean running;

    public ApkDownloader() {
        httpRequest = new HttpDownloader();
    }

    private void notifyState(int state, int errorCode) {
        UpdateTaskState updateTaskState = new UpdateTaskState();
        updateTaskState.state = state;
        updateTaskState.downloadItem = downloadItem;
        updateTaskState.progress = errorCode;

        NotificationCenter.getInstance().post(updateTaskState);
    }

    /**
     * Handle the result.
     *
     * @param code : The error code after complete downloading the apk
     *          file..
     */
    private void handleComplete(int code) {
        Logger.d("ApkDownloader", "onComplete cause = %d", code);
        if (code == -5) {
            onCancelled();
        }
        else if (code == 0) {
            onFinished();
        }
        else {
            onFailed(code);
        }
    }

    /**
     * Get the state of cancel.
     */
    final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Do download operation.
     */
    @Override
    public int handleDownload(DownloadItem item) {
        int error = -1;
        running = true;
        downloadItem = item;
        File file = downloadItem.targetFile;

        if (!file.exists()) {
            downloadItem.totalBytes = 0;
            downloadItem.downloadedBytes = 0;
        }

        do {
            if (downloadItem.totalBytes == downloadItem.downloadedBytes
                && downloadItem.downloadedBytes > 0) {
                if (file.length() == downloadItem.downloadedBytes) {
                    error = 0;
                    break;
                }
                else {
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadItem.totalBytes  = 0;
                    downloadItem.downloadedBytes = 0;
                }
            }

            httpRequest.setListener(new HttpDownloadListener(this));

            if (isCancelled()) {
                error = -5;
                break;
            }

            try {
                String url = item.downloadUrl;
                // start the download
                int index = url.lastIndexOf("/");
                if (index != -1) {
                    String urlEncoder = url.substring(index + 1);
                    String urlHead = url.substring(0, index + 1);

                    StringBuilder url1 = new StringBuilder(urlHead).append(
                            URLEncoder.encode(urlEncoder, "UTF-8"));
                    String url2 = url1.toString().replaceAll("\\+", "%20");
                    error = httpRequest.download(NetworkUtils.formatUrl(url2), downloadItem.totalBytes, -1);
                }

            } catch (Exception e) {
                Logger.printStackTrace(e);
                error = -4;
                break;
            }
        } while (false);

        if (isCancelled()) {
            onCancelled();
        }
        else {
            handleComplete(error);
        }
        cancelled = false;
        running = false;
        return error;
    }

    void reportProgress() {
        int percent = 0;
        if (downloadItem.downloadedBytes > 0)
            percent = (int) ((downloadItem.totalBytes * 100) / (downloadItem.downloadedBytes));

        notifyState(0, percent);
    }

    /**
     * Report the process of download progress.
     *
     * @param percent : The percent of the current progress.
     */
    void onProgress(int percent) {
        notifyState(1, percent);
    }

    /**
     * Notify the user of cancel downlad .
     */
    void onCancelled() {
        notifyState(2,
                -5);
    }

    /**
     * Report the error code if download failed.
     */
    void onFailed(int code) {
        notifyState(2, code);
    }

    /**
     * Notify there is an wrong in write a file.
     */
    void onWriteError() {
        onFailed(100001);
    }

    /**
     * Notify the user after downloading the apk file successfully
     */
    void onFinished() {
        notifyState(3, 0);
    }
}
