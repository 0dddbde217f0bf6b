package com.ralsadex.account.sync.monitor;

import android.os.FileObserver;

import com.ralsadex.account.sync.event.FileEntry;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

/**
 * Turns file events into FileEntry notifications of type 2 (changed), 4 (removed) or 1 (added).
 * The path is not passed on.
 */
class FileEventObserver extends FileObserver {

    FileEventObserver(String path, int mask) {
        super(path, mask);
    }

    @Override
    public void onEvent(int event, String path) {
        Logger.verbose("FileMonitor", "ON MONITOR: %d", event);
        // MODIFY | CLOSE_WRITE
        if ((event & 0xa) != 0) {
            NotificationCenter.getInstance().post(new FileEntry(2, null, event));
        // MOVED_FROM | DELETE | DELETE_SELF | MOVE_SELF
        } else if ((event & 0xe40) != 0) {
            NotificationCenter.getInstance().post(new FileEntry(4, null, event));
        // MOVED_TO | CREATE
        } else if ((event & 0x180) != 0) {
            NotificationCenter.getInstance().post(new FileEntry(1, null, event));
        }
    }
}
