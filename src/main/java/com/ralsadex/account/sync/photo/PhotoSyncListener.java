package com.ralsadex.account.sync.photo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.RemoteCallbackList;

import com.ralsadex.account.china.R;
import com.ralsadex.account.sync.base.SyncCallBack;
import com.ralsadex.account.sync.base.SyncStarter;
import com.ralsadex.account.sync.constant.RunningStatus;
import com.ralsadex.account.sync.event.MessageEvent;
import com.ralsadex.account.sync.file.DownloadUtils;

/**
 * Acts on MessageEvents by code. Nothing happens unless manager.isAlive2() is true, and unknown
 * codes are ignored.
 */
class PhotoSyncListener implements SyncStarter {
    final PhotoSyncManager manager;

    PhotoSyncListener(PhotoSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void initialize(Context pContext, MessageEvent event, RemoteCallbackList<SyncCallBack> mCallbacks) {
        //Check process thread state
        if (this.manager.isAlive2()) {
            Intent manageIntent = new Intent("com.ralsadex.account.intent.manage");
            manageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Resources resources = pContext.getResources();
            // Codes 1–3 each show a notification, set the status to IDLE and then run the
            // release-lock task, in that order.
            switch (event.code) {
                case 0:
                    // Scan picture.
                    DownloadUtils.notifyMediaScan(pContext);
                    break;
                case 1: {
                    // Show the Notification of IO error.
                    // When IO is error, should stop the sync thread.
                    this.manager.showNotification(pContext,
                            resources.getString(R.string.app_name),
                            resources.getString(R.string.sd_is_full), false);
                    this.manager.setRunningStatus(RunningStatus.IDLE);
                    this.manager.runReleaseLockTask();
                    break;
                }
                case 2: {
                    // Show the Notification of cloud 1G is full and stop the sync.
                    this.manager.showNotification(pContext,
                            resources.getString(R.string.app_name),
                            resources.getString(R.string.one_gb_is_full),
                            true);
                    this.manager.setRunningStatus(RunningStatus.IDLE);
                    this.manager.runReleaseLockTask();
                    break;
                }
                case 3: {
                    // Show the Notification of cloud 2G is used and stop the sync.
                    this.manager.showNotification(pContext,
                            resources.getString(R.string.app_name),
                            resources.getString(R.string.two_gb_is_used), false);
                    this.manager.setRunningStatus(RunningStatus.IDLE);
                    this.manager.runReleaseLockTask();
                    break;
                }
                case 8:
                    // Forwards the code to remote callbacks under the "PHOTO_SYNC" tag. The
                    // running status is not changed.
                    this.manager.broadcastToCallbacks(mCallbacks, event.code);
                    break;

            }
        }
    }
}
