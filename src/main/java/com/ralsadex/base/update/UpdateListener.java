/*
 * Listener told of a version check result, download progress and the final download result.
 */
package com.ralsadex.base.update;

public interface UpdateListener {
   
   void onVersionChecked(NewVersionInfo newVersionInfo);

   void onDownloadProgress(NewVersionInfo newVersionInfo, int progress);

   void onDownloadResult(NewVersionInfo newVersionInfo, int result);
   
}
