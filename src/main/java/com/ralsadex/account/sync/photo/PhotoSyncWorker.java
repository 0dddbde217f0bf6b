package com.ralsadex.account.sync.photo;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.sync.AbstractSyncRepository;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.data.SyncLockData;
import com.ralsadex.framework.db.EntityManager;

import java.util.Date;

/**
 * Data provider for photo sync. The sync lock is kept per account in SYNC_PHOTO_LOCK_TABLE.
 */
public class PhotoSyncWorker extends AbstractSyncRepository<PhotoSyncData> {

    public PhotoSyncWorker() {
        // Locked is true exactly when Wi-Fi is connected at construction. PhotoSyncManager.onEvent
        // applies the same rule later.
        this.setLocked(DownloadUtils.isWifiConnected(AccountContext.getInstance().getContext()));
        this.setSyncEnabled(DownloadUtils.isAlbumSyncEnabled());
    }

    @Override
    protected EntityManager<PhotoSyncData> createEntityManager() {
        return DownloadUtils.getEntityManagerFactory().getEntityManager(PhotoSyncData.class, null);
    }

    @Override
    protected boolean checkEnabled() {
        // Enabled unless SYNC_SETTING was stored as false; a missing key counts as enabled.
        return AccountContext.getInstance().getContext()
                .getSharedPreferences("sync_file", Context.MODE_PRIVATE).getBoolean("SYNC_SETTING", true);
    }

    @Override
    public void onEnabledChanged() {
    }

    @Override
    public void requestSync() {
        SharedPreferences settings = AccountContext.getInstance().getContext()
                .getSharedPreferences("sync_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only records the current syncRound under SYNC_ERROR. commit() writes before returning.
        editor.putInt("SYNC_ERROR", syncRound);
        editor.commit();
    }

    @Override
    public void saveSyncLock(String syncLock) {
        // The time is in milliseconds. getSyncKey and reset look this row up by the current
        // account id.
        SyncLockData lockData = new SyncLockData();
        lockData.userAccount = DownloadUtils.getAccountId();
        lockData.syncLock = syncLock;
        lockData.time = new Date().getTime();
        EntityManager<SyncLockData> lockManager = DownloadUtils.getEntityManagerFactory().getEntityManager(SyncLockData.class, "SYNC_PHOTO_LOCK_TABLE");
        lockManager.saveOrUpdate(lockData);
    }

    @Override
    public String getSyncKey() {
        SyncLockData record = DownloadUtils.getEntityManagerFactory().getEntityManager(SyncLockData.class, "SYNC_PHOTO_LOCK_TABLE").findById(DownloadUtils.getAccountId());
        // Returns null when the account has no row or the row's lock is null.
        return record != null && record.syncLock != null ? record.syncLock : null;
    }

    @Override
    public void reset() {
        // Removes only the current account's lock; other accounts' rows stay.
        EntityManager<SyncLockData> lockManager = DownloadUtils.getEntityManagerFactory().getEntityManager(SyncLockData.class, "SYNC_PHOTO_LOCK_TABLE");
        lockManager.deleteById(DownloadUtils.getAccountId());
    }
}
