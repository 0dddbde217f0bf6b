/*
 * Runs a two-way contact sync driven by a sync plan. canSync scans local contacts and compares
 * each one's hash with the saved record to find new, changed and deleted contacts. syncOnce
 * uploads those changes and the deleted server ids, then hands each downloaded batch to
 * ContactSyncCallback, which runs applyChanges on the "writeContact" looper or inline. syncState
 * is a working copy of the plan's ContactSyncState; syncOnce and applyChanges update it and
 * localRecords under lock and copy it back to owner.data after changes. Server cursor values stay
 * local until onFinished(true).
 */
package com.ralsadex.base.sync.contact;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactSyncTask extends SyncTask {

    private static final String TAG = "ContactSyncTask";

    /**
     * Returned by hasMore() and recomputed after each response in syncOnce.
     */
    boolean hasMore = true;
    /**
     * These flags are volatile because the write looper reads and sets them as well as the sync
     * thread.
     */
    volatile boolean cancelled;
    volatile boolean writeFailed;
    /**
     * Set by ContactDirtyRunnable. While it is true, onFinished and cancel quit the write looper.
     */
    volatile boolean writePending;
    /**
     * Counts posted write batches that have not yet finished. syncOnce waits for it to reach zero
     * before reporting no more work.
     */
    AtomicInteger pendingWrites = new AtomicInteger(0);
    /**
     * Guards syncState and localRecords between the sync thread and the write looper.
     */
    final Object lock = new Object();

    /**
     * Holds local contacts to upload, meaning those with no saved record or with a different hash.
     * canSync fills it and syncOnce drains it, and computeChanges checks it so a pending local
     * edit wins over a server delete.
     */
    List<ContactData> changedContacts;
    /**
     * Local snapshot after duplicate merging; downloaded contacts are matched against it with
     * indexOf.
     */
    List<ContactData> allContacts;
    List<SyncRecord> deletedRecords;
    RequestExecutor session;
    AccountManager2 account;
    KeyValueStore taskContext;
    ContactSyncState syncState;
    /**
     * Maps each local contact id to a record whose status is the contact's current hash. canSync
     * builds it and applyChanges keeps it current.
     */
    SparseArray<SyncRecord> localRecords;
    /**
     * Start from the plan's end and start times, advance with each response, and reach the owner
     * only on success.
     */
    private long remoteCursor, remoteVersion;

    public ContactSyncTask(KeyValueStore context, SyncPlan plan) {
        super(plan);
        this.taskContext = context;
        hasMore = true;

        // The task works on a copy, so the plan's own state changes only through copyTo.
        syncState = ((ContactSyncState) plan.data).copy();
        remoteCursor = plan.endTime;
        remoteVersion = plan.startTime;

        this.account = (AccountManager2) context.get("account");
    }

    /**
     * Sorts a downloaded batch against the local contacts. Matched contacts take the local id. A
     * server delete whose local contact has no pending upload removes that contact from
     * baseIdPairs and allContacts and adds it to delete; unmatched deletes are dropped. A matched
     * hash equal to the record's status counts as unchanged and its record copy is returned; a
     * different hash adds a before/after pair. What stays in changedContacts (unmatched
     * non-deleted ones and matched ones with no record) is left for the caller to insert. Returns
     * null for an empty batch or when nothing was unchanged.
     */
    private SparseArray<SyncRecord> computeChanges(List<ContactData> changedContacts,
            SparseArray<SyncRecord> baseIdPairs,
            List<ContactPair> changedRawContacts, List<ContactData> delete)
                    throws InterruptedException {
        if (ListUtils.isEmpty(changedContacts)) {
            return null;
        }

        List<ContactData> modifiedContacts;
        List<ContactData> uselessContacts = null;
        List<ContactData> deteledContacts = delete;
        List<ContactData> notModifiedContacts;
        modifiedContacts = notModifiedContacts = null;
        SparseArray<SyncRecord> notModifiedRecords = null;
        for (ContactData cc : changedContacts) {
            if (Thread.interrupted()) {
                throw new InterruptedException("getModifiedContacts interrupted");
            }

            // Matching depends on ContactData.equals.
            final int idx = allContacts.indexOf(cc);
            if (idx < 0) {
                if (cc.deleted) {
                    if (uselessContacts == null) {
                        uselessContacts = new ArrayList<ContactData>();
                    }
                    uselessContacts.add(cc);
                }
                continue;
            }

            final ContactData c2 = allContacts.get(idx);
            cc.contactId = c2.contactId;
            if (cc.deleted) {
                // A local edit still waiting to upload overrides the server delete, and the
                // contact is then handled as an update.
                if (this.changedContacts.contains(c2)) {
                    cc.deleted = false;
                } else {
                    baseIdPairs.remove((int) c2.contactId);
                    allContacts.remove(idx);

                    if (deteledContacts != null) {
                        deteledContacts.add(c2);
                    }

                    continue;
                }
            }

            int hash = cc.hashCode();
            SyncRecord r = baseIdPairs.get((int) c2.contactId);
            if (r == null) {
                Logger.error(TAG, "no id pair");
                continue;
            }

            // Example: a record status of 123 and a downloaded hash of 123 mean the server copy
            // matches what was last synced, so only the server id is refreshed.
            if (r.status == hash) {
                // not modified
                if (notModifiedContacts == null) {
                    notModifiedContacts = new ArrayList<ContactData>();
                }
                r.id = cc.serverId;
                notModifiedContacts.add(cc);

                if (notModifiedRecords == null) {
                    notModifiedRecords = new SparseArray<SyncRecord>();
                }
                // Copied so the returned map holds its own record objects rather than those of
                // baseIdPairs.
                notModifiedRecords.put((int) c2.contactId, r.copy());
            } else {
                r.id = cc.serverId;
                if (modifiedContacts == null) {
                    modifiedContacts = new ArrayList<ContactData>();
                }
                modifiedContacts.add(cc);
                Logger.debug(TAG, "modified contact name: %s, new hash: %d, old hash: %d",
                        cc.displayName,
                        hash, r.status);
                ContactPair cp = new ContactPair();
                cp.before = c2;
                cp.after = cc;
                changedRawContacts.add(cp);
            }
        }

        // Removing the sorted groups leaves only the contacts to insert.
        if (modifiedContacts != null) {
            changedContacts.removeAll(modifiedContacts);
        }

        if (uselessContacts != null) {
            Logger.info(TAG, "useless contacts size: %d", uselessContacts.size());
            changedContacts.removeAll(uselessContacts);
        }

        if (deteledContacts != null) {
            Logger.info(TAG, "delete contacts size: %d", deteledContacts.size());
            changedContacts.removeAll(deteledContacts);
        }

        if (!ListUtils.isEmpty(notModifiedContacts)) {
            Logger.info(TAG, "no change contacts size: %d", notModifiedContacts.size());
            changedContacts.removeAll(notModifiedContacts);
        }

        return notModifiedRecords;
    }

    /**
     * Applies one downloaded batch under lock: it merges unchanged records into syncState, updates
     * modified contacts, deletes removed ones and inserts the rest. Each step refreshes the
     * records with the new hashes. Any exception sets writeFailed, which makes syncOnce report
     * status -5.
     */
    void applyChanges(List<ContactData> changedContacts) {
        if (ListUtils.isEmpty(changedContacts)) {
            return;
        }

        final Context ctx = taskContext.getContext();
        List<ContactPair> changedRawContacts = new ArrayList<ContactPair>();
        List<ContactData> deleted = new ArrayList<ContactData>();
        final ContactSyncState copy = syncState;
        boolean saveTask = false;
        synchronized (lock) {
            try {
                SparseArray<SyncRecord> notModified = computeChanges(changedContacts,
                        localRecords, changedRawContacts, deleted);
                if (notModified != null && notModified.size() > 0) {
                    saveTask = true;
                    CollectionUtils.merge(copy.records, notModified);
                }

                if (!ListUtils.isEmpty(changedRawContacts)) {
                    Logger.debug(TAG, "modified contacts: %d", changedRawContacts.size());
                    ContactDBUtil.updateContacts(ctx, changedRawContacts);

                    for (ContactPair cp : changedRawContacts) {
                        ContactData cc = cp.after;
                        copy.putRecord((int) cc.contactId, cp.after.serverId, cc.hashCode());

                        SyncRecord tmp = localRecords.get((int) cc.contactId);
                        if (tmp != null) {
                            tmp.status = cc.hashCode();
                        }
                    }
                    saveTask = true;
                }

                // Thread.interrupted clears the flag. Returning here still runs finally, so the
                // changes made so far reach owner.data.
                if (Thread.interrupted()) {
                    return;
                }

                if (!ListUtils.isEmpty(deleted)) {
                    Logger.debug(TAG, "deleted contacts: %d", deleted.size());
                    ContactDBUtil.deleteContacts(ctx, deleted);

                    for (ContactData cc : deleted) {
                        copy.records.remove((int) cc.contactId);
                    }
                    saveTask = true;
                }

                if (Thread.interrupted()) {
                    return;
                }

                if (!ListUtils.isEmpty(changedContacts)) {
                    Logger.debug(TAG, "should insert contacts size: %d", changedContacts.size());

                    // The return value can raise lastContactId but never lowers it.
                    long latestContactId = ContactDBUtil.fastInsertContacts(ctx, changedContacts);
                    if (latestContactId > copy.lastContactId) {
                        copy.lastContactId = latestContactId;
                    }

                    for (ContactData cc : changedContacts) {
                        // Contacts whose id is still 0 or less get no record.
                        if (cc.contactId > 0) {
                            int hash = cc.hashCode();
                            copy.putRecord((int) cc.contactId, cc.serverId, hash);
                            localRecords.put((int) cc.contactId, new SyncRecord((int) cc.contactId,
                                    cc.serverId,
                                    hash));
                        }
                    }
                    saveTask = true;
                }

                changedContacts.clear();
            } catch (Exception e) {
                Logger.logException(e);
                writeFailed = true;
            } finally {
                // Runs on success, on exception and on early return, publishing whatever records
                // changed.
                if (saveTask) {
                    copy.copyTo(owner.data);
                }
            }
        }
    }

    /**
     * Quits the write looper if it started and drops the contact lists. Only on success does it
     * store the server cursor, the working state and the sync time on the owner.
     */
    @Override
    public void onFinished(boolean success) {
        Logger.warn(TAG, "finish success = %b", success);

        if (writePending) {
            LooperCenter.getInstance().quitLooper("writeContact");
            writePending = false;
        }

        changedContacts = null;
        allContacts = null;
        deletedRecords = null;

        if (success) {
            // Should apply cursor only when the sync is successfully completed
            owner.startTime = remoteVersion;
            owner.endTime = remoteCursor;

            syncState.copyTo(owner.data);
            owner.lastSyncTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Handed to createLooper; when run, it sets writePending.
     */
    private Runnable writeRunnable = new ContactDirtyRunnable(this);

    /**
     * Loads and de-duplicates local contacts, then compares each hash with its saved record.
     * Example: with no record the contact is new and is uploaded with server id 0. With record
     * status 10 and hash 12 it has changed and is uploaded with the saved server id. With equal
     * values only serverId is copied. Returns false, without creating the looper, if loading
     * fails.
     */
    @Override
    public boolean canSync() {
        final Context context = taskContext.getContext();
        Logger.debug(TAG, "last sync contact id: %d", syncState.lastContactId);

        try {
            allContacts = ContactDBUtil.queryLocalContacts(context);
            allContacts =
                    ContactDBUtil.mergeDuplicateContacts(context,
                            allContacts);
            if (allContacts == null) {
                allContacts = new ArrayList<ContactData>();
            }
            Logger.debug(TAG, "all contacts size: %d", allContacts.size());
            changedContacts = new ArrayList<ContactData>();

            ContactSyncState copy = syncState;
            SparseArray<SyncRecord> localIdMap =
                    new SparseArray<SyncRecord>(allContacts.size() + 10);
            SyncRecord existing = null;
            for (ContactData c : allContacts) {
                int id = (int) c.contactId;
                existing = copy.getRecord(id);

                final int m = c.hashCode();
                long serverId = 0;
                if (existing == null) {
                    Logger.debug(TAG, "added contact: name = %s, id = %d", c.displayName, c.contactId);
                    changedContacts.add(c);
                } else {
                    int n = m;
                    if (n != existing.status) {
                        serverId = existing.id;
                        c.serverId = serverId;
                        Logger.debug(TAG, "changed contact: name = %s, id = %d, old hash = %d, new " +
                                "hash = %d", c.displayName,
                                c.contactId, existing.status,
                                n);
                        changedContacts.add(c);
                    } else {
                        c.serverId = existing.id;
                        Logger.debug(TAG, "no change contact: name = %s, id = %d", c.displayName,
                                c.contactId);
                    }
                }

                // Stores the current hash as status. The server id is kept only for changed
                // contacts and is 0 otherwise.
                localIdMap.append(id, new SyncRecord(id, serverId, m));
            }

            // Saved records left after subtracting the local id map become deletions to send.
            deletedRecords = CollectionUtils
                    .toList(CollectionUtils.subtract(copy.records, localIdMap));
            Logger.info(TAG, "delete contacts: %d",
                    deletedRecords == null ? 0 : deletedRecords.size());

            localRecords = localIdMap;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }

        // Created only after a successful scan; write callbacks are posted to this looper.
        LooperCenter.getInstance().createLooper("writeContact", writeRunnable);
        return true;
    }

    /**
     * Runs one request/response round. Pending uploads and deletions are snapshotted and cleared,
     * and their new hashes are recorded (or their records removed) in syncState before sending.
     * Returns status -5 when cancelled, when a write failed or when no result came back, -6 when
     * the request could not execute, and the server's status unchanged when it is not 0.
     */
    @Override
    public SyncRecord2 syncOnce() {
        long t1 = System.currentTimeMillis();

        List<ContactData> uploadContacts = null;
        List<SyncRecord> delete = null;
        boolean copyTaskObj = false;
        ContactSyncState copy = syncState;

        if (!ListUtils.isEmpty(changedContacts)) {
            uploadContacts = new ArrayList<ContactData>(changedContacts);
            changedContacts.clear();
            copyTaskObj = true;
            synchronized (lock) {
                for (ContactData cc : uploadContacts) {
                    int n = cc.hashCode();
                    int id = (int) cc.contactId;
                    SyncRecord r = copy.getRecord(id);
                    if (r == null) {
                        long serverId = 0;
                        copy.putRecord(id, serverId, n);
                    } else {
                        r.status = n;
                    }
                }
            }
        }

        if (!ListUtils.isEmpty(deletedRecords)) {
            delete = new ArrayList<SyncRecord>(deletedRecords);
            deletedRecords.clear();
            copyTaskObj = true;
            synchronized (lock) {
                for (SyncRecord r : delete) {
                    // r.type is the key the record was stored under.
                    copy.records.remove(r.type);
                }
            }
        }

        SyncRecord2 ret = null;
        if (cancelled || writeFailed) {
            ret = new SyncRecord2();
            ret.plan = owner;
            ret.type = -5;
            return ret;
        }

        ContactSyncRequest request = new ContactSyncRequest(account, remoteCursor, remoteVersion,
                uploadContacts);
        if (delete != null) {
            request.setDeleteIds(SyncRecord.extractIds(delete));
        }

        session = new RequestExecutor(request);
        // Runs on this thread, so an UnAuthorizedException from getParams reaches SyncRunnable.
        if (!session.execute(true)) {
            ret = new SyncRecord2();
            ret.plan = owner;
            ret.type = -6;
            return ret;
        }

        ret = request.getResult();
        if (ret == null) {
            ret = new SyncRecord2();
            ret.plan = owner;
            ret.type = -5;
            return ret;
        }

        Logger.info(TAG, "doSync network elapsed %d ms, status = %d",
                System.currentTimeMillis() - t1, ret.type);
        if (ret.type != 0) {
            return ret;
        }

        List<ContactData> downloadedContacts = null;
        if (ret.data != null) {
            downloadedContacts = (List<ContactData>) ret.data;
        }

        // Publishes the upload bookkeeping only after the server returned status 0.
        if (copyTaskObj) {
            synchronized (lock) {
                copy.copyTo(owner.data);
            }
        }

        if (ret.count >= 0) {
            owner.syncCount = ret.count;
        }

        // These values are kept locally; the owner receives them in onFinished(true).
        if (ret.startTime > 0) {
            remoteVersion = ret.startTime;
        }

        if (ret.endTime > 0) {
            remoteCursor = ret.endTime;
        }

        // The response's lastSyncTime can raise lastContactId but never lowers it.
        synchronized (lock) {
            if (ret.lastSyncTime > copy.lastContactId) {
                copy.lastContactId = ret.lastSyncTime;
            }
        }

        if (downloadedContacts != null) {
            synchronized (lock) {
                // Counted before posting so the wait below cannot miss a batch still queued.
                pendingWrites.incrementAndGet();
            }

            Runnable write = new ContactSyncCallback(this, ret);
            // Written here when the write looper is not ready, so the pending count still drops.
            if (!LooperCenter.getInstance().post("writeContact", write)) {
                write.run();
            }
        } else {
            Logger.error(TAG, "why none contacts for downloading... elapsed");
        }

        // More rounds are needed while local work remains or the response sets enabled.
        hasMore = !ListUtils.isEmpty(changedContacts)
                || !ListUtils.isEmpty(deletedRecords)
                || ret.enabled;
        // On the last round, waits in 100 ms slices until the pending count reaches zero; an
        // interrupt ends the wait early.
        if (!hasMore) {
            synchronized (lock) {
                while (pendingWrites.get() != 0) {
                    try {
                        lock.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        // A write that failed during the wait turns the result into status -5.
        if (cancelled || writeFailed) {
            ret = new SyncRecord2();
            ret.plan = owner;
            ret.type = -5;
        }

        Logger.info(TAG, "doSync elapsed %d ms", System.currentTimeMillis() - t1);

        return ret;
    }

    @Override
    public void cancel() {
        if (!cancelled) {
            cancelled = true;

            if (session != null) {
                session.cancel();
            }

            if (writePending) {
                LooperCenter.getInstance().quitLooper("writeContact");
                writePending = false;
            }
        }
    }

}
