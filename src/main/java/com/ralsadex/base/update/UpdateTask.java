/*
 * Runs one upgrade pass on the thread started by UpdateManager.startUpgrade. Unless pendingAction
 * is then 0, it posts an UpdateStatus: checkStatus 1 with the current version when the result is
 * 0, otherwise checkStatus 4 with the error code.
 */
package com.ralsadex.base.update;

import com.ralsadex.framework.notification.NotificationCenter;

class UpdateTask implements Runnable {
    
    final UpdateManager manager;
    
    UpdateTask(UpdateManager um) {
        manager = um;
    }
    
    @Override
    public void run() {
        final int result = manager.runUpgrade();
        // pendingAction is read after runUpgrade, so a raise made during the run counts here.
        if(manager.pendingAction != 0) {
            if(result == 0) {
                UpdateStatus notification = new UpdateStatus();
                notification.versionInfo = manager.currentVersion;
                notification.checkStatus = 1;
                NotificationCenter.getInstance().post(notification);
            } else {
                UpdateStatus notification = new UpdateStatus();
                notification.versionInfo = null;
                notification.checkStatus = 4;
                notification.errorCode = result;
                NotificationCenter.getInstance().post(notification);
            }
        }
    }
}
