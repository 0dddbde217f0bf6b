package com.ralsadex.account.sync.monitor;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * Stored row keyed by filePath. The observer is not a column, so a loaded row has no observer
 * until startWatching is called.
 */
@Table(version = 1)
public class FileMonitorWrapper {
    @Id(strategy = 1)
    public String filePath;

    @Column
    public int mask;

    private FileEventObserver fileMonitor;

    public FileMonitorWrapper() {
    }

    public FileMonitorWrapper(String filePath, int mask) {
        this.filePath = filePath;
        this.mask = mask;
    }

    /**
     * Equality and hash use mask and filePath only; the observer plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileMonitorWrapper that = (FileMonitorWrapper) o;

        if (mask != that.mask) return false;
        if (filePath != null ? !filePath.equals(that.filePath) : that.filePath != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mask;
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        return result;
    }

    /**
     * At most one observer is created per wrapper; repeated calls do nothing while one exists.
     */
    public void startWatching() {
        if (fileMonitor == null) {
            fileMonitor = new FileEventObserver(this.filePath, this.mask);
            fileMonitor.startWatching();
        }
    }

    /**
     * The observer stays assigned after stopping, so a later startWatching on this wrapper neither
     * creates nor restarts one.
     */
    public void stopWatching() {
        if (fileMonitor != null) {
            fileMonitor.stopWatching();
        }
    }
}
