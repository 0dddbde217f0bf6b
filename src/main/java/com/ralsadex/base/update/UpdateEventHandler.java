/*
 * Turns download task state events into updates on the NewVersionInfo carried as the download
 * item's tag, and hands them to the owning UpdateManager. State 0 copies the downloaded and total
 * byte counts and the progress, then posts a ready event and a progress callback. State 1
 * refreshes only total and progress. States 2 and 3 report a state change or readiness, and every
 * state other than 0 and 1 then saves the version info to disk.
 */
package com.ralsadex.base.update;

import com.ralsadex.framework.notification.EventListener;

class UpdateEventHandler implements EventListener<UpdateTaskState> {
    
    final UpdateManager manager;
    
    UpdateEventHandler(UpdateManager um) {
        manager = um;
    }
    
    @Override
    public void onEvent(UpdateTaskState downloadEvent) {
        // The cast relies on buildDownloadTask setting tag to the NewVersionInfo being downloaded.
        final NewVersionInfo newVersion = (NewVersionInfo)downloadEvent.downloadItem.tag;
        final DownloadItem task = downloadEvent.downloadItem;
        if(downloadEvent.state == 0) {
            newVersion.createTime = task.downloadedBytes;
            newVersion.fileLength = task.totalBytes;
            newVersion.forceLevel = downloadEvent.progress;
            manager.postReadyEvent(newVersion);
            manager.notifyProgress(newVersion, downloadEvent.progress);
        } else if(downloadEvent.state == 1) {
            newVersion.fileLength = task.totalBytes;
            newVersion.forceLevel = downloadEvent.progress;
            manager.notifyProgress(newVersion, downloadEvent.progress);
        } else {
            if(downloadEvent.state == 2) {
                int progress = downloadEvent.progress;
                manager.notifyStateChanged(newVersion, progress);
            } else if (downloadEvent.state == 3) {
                newVersion.fileLength = task.totalBytes;
                newVersion.forceLevel = downloadEvent.progress;
                manager.notifyReady(newVersion);
            }
            manager.saveNewVersion(newVersion);
        }
    }
}
