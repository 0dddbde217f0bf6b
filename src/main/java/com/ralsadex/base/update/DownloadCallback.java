/*
 * Callback that handles one DownloadItem and returns an int result.
 */
package com.ralsadex.base.update;

public interface DownloadCallback {
   
   int handleDownload(DownloadItem item);

}
