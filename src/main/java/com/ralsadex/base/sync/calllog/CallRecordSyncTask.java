/*
 * Syncs the device call log with a server over one or more rounds, and keeps a snapshot of what
 * was last synced in the SyncPlan's data. canSync loads the local call log and compares each
 * record's hash with the snapshot. From this it builds localIndex, the records to upload and the
 * snapshot entries that no longer exist locally, then starts the "writeCallRecords" looper. Each
 * syncOnce sends those changes with the current cursors, and posts the downloaded records to that
 * looper as a WriteCallback, which runs writeRecords to update, delete or insert local rows. The
 * snapshot and localIndex are shared with that thread under lock, and pendingWrites lets the last
 * round wait for every write. onFinished commits cursors and snapshot to the plan only on success.
 */
package com.ralsadex.base.sync.calllog;

import android.content.Context;
import android.util.SparseArray;

import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.sync.SyncPlan;
import com.ralsadex.base.sync.SyncRecord;
import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.base.sync.SyncTask;
import com.ralsadex.base.utils.CollectionUtils;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CallRecordSyncTask extends SyncTask {

    /**
     * Supplies the Android Context and the "account" entry read in the constructor.
     */
    KeyValueStore context;

    AccountManager2 account;

    /**
     * Built by canSync and keyed by local call id: each entry holds the server id (0 for new or
     * unchanged records) and the record hash. diffRecords edits it, so it is used under lock.
     */
    SparseArray<SyncRecord> localIndex;

    /**
     * Working copy of owner.data; changes reach the plan only when it is copied back with copyTo.
     */
    CallRecordSet snapshot;

    /**
     * The whole local call log loaded by canSync. diffRecords matches downloads against it with
     * indexOf, so it relies on CallRecord.equals, and it removes rows deleted from it.
     */
    List<CallRecord> localRecords;

    /**
     * New or changed local records waiting for upload. Only canSync fills it, and syncOnce drains
     * it.
     */
    List<CallRecord> newRecords;

    /**
     * Snapshot entries with no matching local record, sent to the server as deletions.
     */
    List<SyncRecord> deletedRecords;

    boolean hasMore = true;

    RequestExecutor requestSender;

    /**
     * Starts from owner.endTime, is sent with each request and is replaced by a positive
     * result.endTime. It reaches the plan in onFinished(true).
     */
    private long lastCursor;

    /**
     * Same flow as lastCursor, but from owner.startTime and result.startTime.
     */
    private long lastVersion;

    /**
     * Set by writeFlag once the write looper is created. onFinished and cancel quit the looper
     * only when it is true.
     */
    volatile boolean writeScheduled;

    /**
     * Number of posted WriteCallbacks that have not finished. The last syncOnce round waits for it
     * to reach zero.
     */
    AtomicInteger pendingWrites = new AtomicInteger(0);

    /**
     * Guards snapshot, localIndex and the pendingWrites wait and notify between the sync thread
     * and the write looper.
     */
    final Object lock = new Object();

    /**
     * Either flag makes syncOnce report type -5 instead of the server result.
     */
    volatile boolean cancelled;
    volatile boolean writeFailed;

    private Runnable writeFlag = new WriteFlagRunnable(this);

    public CallRecordSyncTask(KeyValueStore context, SyncPlan owner) {
        super(owner);
        this.context = context;
        this.hasMore = true;
        // owner.data must be a CallRecordSet, or the cast throws. Copying it means owner.data
        // changes only through explicit copyTo calls.
        this.snapshot = ((CallRecordSet) owner.data).copy();
        this.lastCursor = owner.endTime;
        this.lastVersion = owner.startTime;
        this.account = (AccountManager2) context.get("account");
    }

    /**
     * Matches downloaded records against the local call log. Modified and deleted records are moved
     * into the given lists; records that need no change are removed from {@code records}, so that
     * only records to be inserted remain. Returns the index entries of unchanged records, or null.
     */
    private SparseArray<SyncRecord> diffRecords(List<CallRecord> records, SparseArray<SyncRecord> recordIndex,
            List<CallRecord> modifiedRecords, List<CallRecord> deletedRecords) {
        SparseArray<SyncRecord> changedRecords = null;
        if (!ListUtils.isEmpty(records)) {
            List<CallRecord> useless = null;
            List<CallRecord> unchanged = null;
            for (CallRecord record : records) {
                // A downloaded record with no local match is dropped if it is marked deleted.
                // Otherwise it stays in records and is inserted.
                int idx = this.localRecords.indexOf(record);
                if (idx < 0) {
                    if (record.deleted) {
                        if (useless == null) {
                            useless = new ArrayList<CallRecord>();
                        }
                        useless.add(record);
                    }
                    continue;
                }
                
                final CallRecord old = localRecords.get(idx);
                // Gives the downloaded record the local row id, so the update or delete targets
                // that row.
                record.id = old.id;
                if (record.deleted) {
                    // Removing the row from localRecords and the index keeps later downloads from
                    // matching a deleted row.
                    localRecords.remove(idx);
                    recordIndex.remove((int) old.id);
                    if (deletedRecords != null) {
                        deletedRecords.add(record);
                    }
                    continue;
                }
                
                // the record's status holds the hash of the local call record
                final int newWeight = record.hashCode();
                final SyncRecord o = recordIndex.get((int) old.id);
                // Example: index status 5012 and downloaded hash 5012 means unchanged, so only the
                // server id is attached; a hash of 5013 means modified. The copy put in
                // changedRecords stays apart from later edits to the index entry.
                if (o.status == newWeight) {
                    o.id = record.serverId;
                    if (unchanged == null) {
                        unchanged = new ArrayList<CallRecord>();
                    }
                    unchanged.add(record);
                    if (changedRecords == null) {
                        changedRecords = new SparseArray<SyncRecord>();
                    }
                    changedRecords.put((int) old.id, o.copy());
                } else {
                    // The new hash and server id are stored in the index, so writeRecords can put
                    // them into the snapshot after updating the row.
                    o.status = newWeight;
                    o.id = record.serverId;
                    modifiedRecords.add(record);
                    Logger.warn("CRSyncTask", "old record: %s", old.toString());
                    Logger.warn("CRSyncTask", "modified record: %s", record.toString());
                }
            }
            
            // removeAll matches by equals, so every element equal to a modified, useless, deleted
            // or unchanged record is removed.
            records.removeAll(modifiedRecords);
            if (useless != null) {
                Logger.info("CRSyncTask", "useless records size: %d", useless.size());
                records.removeAll(useless);
            }
            if (deletedRecords != null) {
                final int len = deletedRecords.size();
                Logger.info("CRSyncTask", "delete records size: %d", len);
                records.removeAll(deletedRecords);
            }
            
            if (!ListUtils.isEmpty(unchanged)) {
                Logger.info("CRSyncTask", "no change records size: %d", unchanged.size());
                records.removeAll(unchanged);
            }
        }
        return changedRecords;
    }

    /**
     * Runs on the write looper through WriteCallback, or on the sync thread when posting fails.
     * The whole body holds lock, so it never interleaves with syncOnce's snapshot edits.
     */
    void writeRecords(List<CallRecord> records) {
        if (ListUtils.isEmpty(records)) {
            return;
        }

        final Context context = this.context.getContext();
        final List<CallRecord> modifiedRecords = new ArrayList<CallRecord>();
        final List<CallRecord> deletedRecords = new ArrayList<CallRecord>();
        final CallRecordSet snapshot = this.snapshot;
        boolean snapshotChanged = false;
        synchronized (lock) {
            try {
                SparseArray<SyncRecord> changedIds = diffRecords(records, localIndex, modifiedRecords, deletedRecords);
                if (changedIds != null && changedIds.size() > 0) {
                    // Merges the unchanged records' entries, now carrying server ids, into the
                    // snapshot.
                    CollectionUtils.merge(snapshot.records, changedIds);
                    snapshotChanged = true;
                }
                
                // Thread.interrupted also clears the interrupt flag. Returning here skips all
                // database writes, but the finally block still persists a snapshot already merged.
                if (Thread.interrupted()) {
                    return;
                }

                if (!ListUtils.isEmpty(modifiedRecords)) {
                    Logger.debug("CRSyncTask", "modified call records: %d", modifiedRecords.size());
                    CallLogDbUtil.updateCallRecords(context, modifiedRecords);
                    SyncRecord cmpRecord;
                    for (CallRecord cRecord : modifiedRecords) {
                        if (cRecord.id > 0) {
                            cmpRecord = localIndex.get((int) cRecord.id);
                            // The snapshot gets the server id and the new hash that diffRecords
                            // stored in localIndex, so canSync later sees the updated row as
                            // unchanged.
                            snapshot.putRecord((int) cRecord.id, cRecord.serverId, cmpRecord.status);
                        }
                    }
                    snapshotChanged = true;
                }

                if (!ListUtils.isEmpty(deletedRecords)) {
                    Logger.debug("CRSyncTask", "deleted call records: %d", deletedRecords.size());
                    CallLogDbUtil.deleteCallRecords(context, deletedRecords);
                    for (CallRecord cRecord : deletedRecords) {
                        if (cRecord.id > 0) {
                            // Dropping the entry matters: a snapshot entry with no local row would
                            // be uploaded as a deletion by the next canSync.
                            snapshot.records.remove((int)cRecord.id);
                        }
                    }
                    snapshotChanged = true;
                }

                if (!ListUtils.isEmpty(records)) {
                    Logger.debug("CRSyncTask", "should insert call records: %d", records.size());
                    // insertCallRecords returns a call id, and the snapshot's maxCallId is only
                    // ever raised by it, never lowered.
                    final long maxCallId = CallLogDbUtil.insertCallRecords(context, records);
                    if (maxCallId > this.snapshot.maxCallId) {
                        this.snapshot.maxCallId = maxCallId;
                    }

                    for (CallRecord cRecord : records) {
                        if (cRecord.id >= 0) {
                            // Storing the hash of an inserted row keeps the next canSync from
                            // treating it as a new local record and uploading it back. Rows with a
                            // negative id get no snapshot entry.
                            final int weight = cRecord.hashCode();
                            snapshot.putRecord((int) cRecord.id, cRecord.serverId, weight);
                        }
                    }
                    snapshotChanged = true;
                }
                
                // records is the result's data list, so clearing it empties the downloaded list
                // held by that result.
                records.clear();
            } catch (Exception ex) {
                Logger.logException(ex);
                // The sync must not succeed, so the cursors stay and these records are fetched again.
                writeFailed = true;
            } finally {
                // persist the snapshot whenever any part of it was changed
                if (snapshotChanged) {
                    snapshot.copyTo(this.owner.data);
                }
            }
        }
    }

    @Override
    public void onFinished(boolean success) {
        Logger.verbose("CRSyncTask", "finish success = %b", success);
        if (writeScheduled) {
            LooperCenter.getInstance().quitLooper("writeCallRecords");
            writeScheduled = false;
        }
        
        // Drops the lists that canSync built, so the call log held in memory can be freed.
        this.newRecords = null;
        this.localRecords = null;
        this.deletedRecords = null;
        if (success) {
            this.owner.startTime = lastVersion;
            this.owner.endTime = lastCursor;
            this.snapshot.copyTo(this.owner.data);
            this.owner.lastSyncTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }

    /**
     * Returns false only when loading the call log is interrupted, and then no write looper is
     * created.
     */
    @Override
    public boolean canSync() {
        final Context context = this.context.getContext();
        try {
            this.localRecords = CallLogDbUtil.queryCallRecords(context, 0, 0, 0);
            if (this.localRecords == null) {
                this.localRecords = new ArrayList<CallRecord>();
            }
            Logger.debug("CRSyncTask", "all call records size: %d", this.localRecords.size());

            this.newRecords = new ArrayList<CallRecord>();
            long serverId = 0;
            final CallRecordSet snapshot = this.snapshot;
            int weight;
            SyncRecord old;
            SyncRecord sr;
            SparseArray<SyncRecord> tmpLocalIndex = new SparseArray<SyncRecord>(this.localRecords.size() + 10);
            for (CallRecord cRecord : this.localRecords) {
                serverId = 0;
                // The local id, cast to int, is the key shared by the snapshot, localIndex and the
                // request records.
                final int type = (int) cRecord.id;
                old = snapshot.getRecord(type);
                weight = cRecord.hashCode();
                // With no snapshot entry, the record is uploaded as new with server id 0. With a
                // hash that differs from the stored status, it is uploaded with the stored server
                // id so the server updates it. Example: stored status 100 and local hash 101 means
                // changed.
                if (old == null) {
                    this.newRecords.add(cRecord);
                    Logger.debug("CRSyncTask", "added calllog: phone = %s, id = %d, name = %s", cRecord.number,
                            cRecord.id, cRecord.name);
                } else if (weight != old.status) {
                    this.newRecords.add(cRecord);
                    serverId = old.id;
                    cRecord.serverId = serverId;
                    Logger.debug("CRSyncTask", "changed calllog: phone = %s, id = %d, name = %s", cRecord.number,
                            cRecord.id, cRecord.name);
                } else {
                    Logger.debug("CRSyncTask", "no change calllog: phone = %s, id = %d, name = %s", cRecord.number,
                            cRecord.id, cRecord.name);
                }
                
                // Every local record is indexed with its current hash, including unchanged ones,
                // which get server id 0 until a matching download fills it in.
                sr = new SyncRecord(type, serverId, weight);
                tmpLocalIndex.append(type, sr);
            }
            
            // records in the snapshot that no longer exist locally
            SparseArray<SyncRecord> difference = CollectionUtils.subtract(snapshot.records, tmpLocalIndex);
            this.deletedRecords = CollectionUtils.toList(difference);
            
            Logger.info("CRSyncTask", "delete call logs: %d", (deletedRecords == null ? 0 : deletedRecords.size()));
            
            localIndex = tmpLocalIndex;
        } catch (InterruptedException ex) {
            Logger.logException(ex);
            return false;
        }
        // writeFlag sets writeScheduled when the looper is created, and onFinished and cancel rely
        // on that flag.
        LooperCenter.getInstance().createLooper("writeCallRecords", writeFlag);
        return true;
    }

    @Override
    public SyncRecord2 syncOnce() {
        final long start = System.currentTimeMillis();

        List<CallRecord> needSyncRecords = null;
        final CallRecordSet snapshot = this.snapshot;
        boolean snapshotChanged = false;
        // All pending uploads go out in this one round. Their snapshot entries are written first
        // but reach owner.data only after a type 0 response, a later writeRecords or
        // onFinished(true).
        if (!ListUtils.isEmpty(this.newRecords)) {
            Logger.debug("CRSyncTask", "need sync records: %d", this.newRecords.size());
            needSyncRecords = new ArrayList<CallRecord>(this.newRecords);
            this.newRecords.clear();
            SyncRecord lr = null;
            synchronized (lock) {
                for (CallRecord cr : needSyncRecords) {
                    lr = localIndex.get((int)cr.id);
                    snapshot.putRecord((int)cr.id, lr.id, lr.status);
                }
            }
            snapshotChanged = true;
        }

        List<SyncRecord> needDeleteRecords = null;
        if (!ListUtils.isEmpty(this.deletedRecords)) {
            needDeleteRecords = new ArrayList<SyncRecord>(this.deletedRecords);
            this.deletedRecords.clear();
            synchronized (lock) {
                for (SyncRecord dsr : needDeleteRecords) {
                    // Entries are removed by type, the local id, the same key canSync used to find
                    // them.
                    snapshot.records.remove(dsr.type);
                }
            }
            snapshotChanged = true;
        }

        // Checked after the lists are drained, so a cancelled task still moves their changes into
        // its snapshot.
        if (cancelled || writeFailed) {
            SyncRecord2 sr2 = new SyncRecord2();
            sr2.plan = owner;
            sr2.type = -5;
            return sr2;
        }

        final CallLogSyncRequest request = new CallLogSyncRequest(this.account, this.lastCursor, this.lastVersion,
                needSyncRecords);
        if (needDeleteRecords != null) {
            request.setDeleteIds(SyncRecord.extractIds(needDeleteRecords));
        }
        requestSender = new RequestExecutor(request);
        // Runs on this thread, so an UnAuthorizedException from getParams reaches SyncRunnable.
        if (!requestSender.execute(true)) {
            SyncRecord2 sr2 = new SyncRecord2();
            sr2.plan = owner;
            sr2.type = -6;
            return sr2;
        }

        SyncRecord2 result = request.getResult();
        if (result == null) {
            SyncRecord2 sr2 = new SyncRecord2();
            sr2.plan = owner;
            sr2.type = -5;
            return sr2;
        }
        
        Logger.info("CRSyncTask", "doSync network elapsed %d ms, status = %d", 
                (System.currentTimeMillis() - start), result.type);

        if (result.type == 0) {
            List<CallRecord> downloadedRecords = null;
            if (result.data != null) {
                downloadedRecords = (List<CallRecord>) result.data;
            }

            if (snapshotChanged) {
                synchronized (lock) {
                    snapshot.copyTo(this.owner.data);
                }
            }

            if (result.count >= 0) {
                this.owner.syncCount = result.count;
            }

            // Positive cursors from the server replace the ones used for the next request. The
            // plan itself is updated only by WriteCallback or onFinished(true).
            if (result.startTime > 0) {
                this.lastVersion = result.startTime;
            }

            if (result.endTime > 0) {
                this.lastCursor = result.endTime;
            }
            
            // The lock is needed because writeRecords on the write looper also raises maxCallId.
            synchronized (lock) {
                if (result.lastSyncTime > this.snapshot.maxCallId) {
                    this.snapshot.maxCallId = result.lastSyncTime;
                }
            }

            if (!ListUtils.isEmpty(downloadedRecords)) {
                synchronized (lock) {
                    // Incremented before the write is posted, so the wait below cannot miss a
                    // write that is still queued.
                    pendingWrites.incrementAndGet();
                }
                Runnable write = new WriteCallback(this, result);
                // Written here when the write looper is not ready, so the pending count still drops.
                if (!LooperCenter.getInstance().post("writeCallRecords", write)) {
                    write.run();
                }
            } else {
                Logger.warn("CRSyncTask", "why none call records for downloading... elapsed");
            }

            // Both lists were drained at the top of this call, and only canSync fills them, so
            // this comes down to result.enabled.
            hasMore = !ListUtils.isEmpty(newRecords) 
                    || !ListUtils.isEmpty(deletedRecords) 
                    || result.enabled;

            // on the last round, wait until all downloaded records are written
            if (!hasMore) {
                synchronized (lock) {
                    // WriteCallback notifies after each finished write, and the 100 ms timeout
                    // rechecks the count anyway. Example: two queued writes keep the loop waiting
                    // until both have decremented. An interrupt stops the wait early.
                    while (pendingWrites.get() != 0) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }

            // Cancellation or a failed write during the wait replaces the server result.
            if (cancelled || writeFailed) {
                result = new SyncRecord2();
                result.plan = owner;
                result.type = -5;
            }

            Logger.info("CRSyncTask", "doSync elapsed %d ms", (System.currentTimeMillis() - start));
        }

        return result;
    }

    @Override
    public void cancel() {
        if (cancelled) {
            return;
        }

        cancelled = true;
        if (requestSender != null) {
            requestSender.cancel();
        }

        if (writeScheduled) {
            LooperCenter.getInstance().quitLooper("writeCallRecords");
            writeScheduled = false;
        }
    }
}
