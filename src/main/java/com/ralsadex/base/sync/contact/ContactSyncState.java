package com.ralsadex.base.sync.contact;

import android.util.SparseArray;

import com.ralsadex.base.sync.SyncPayload;
import com.ralsadex.base.sync.SyncRecord;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sync state object for contacts
 *
 */
public class ContactSyncState implements SyncPayload, Cloneable {
    /**
     * Last synced max contact id
     */
    public long lastContactId;
    /**
     * latest sync records
     */
    public SparseArray<SyncRecord> records;

    public ContactSyncState() {
        records = new SparseArray<SyncRecord>(20);
    }

    /**
     * Layout is lastContactId in 8 bytes, then the record count, then type, id and status for each
     * record. fromBytes must read the fields in exactly this order.
     */
    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(32);
        try {
            BinaryIoUtils.writeNumber(buf, lastContactId, 8, true);
            // The count is written even when it is zero, so the reader always finds it.
            final int size = records.size();
            if (size > 0) {
                BinaryIoUtils.writeInt(buf, size, true);
                for (int i = 0; i < size; i++) {
                    SyncRecord r = records.valueAt(i);
                    BinaryIoUtils.writeLong(buf, r.type, true);
                    BinaryIoUtils.writeNumber(buf, r.id, 8, true);
                    BinaryIoUtils.writeLong(buf, r.status, true);
                }
            } else {
                BinaryIoUtils.writeInt(buf, size, true);
            }
        } catch (IOException e) {
            // On a write error the bytes written so far are still returned.
            Logger.logException(e);
        }

        return buf.toByteArray();
    }

    /**
     * Create a {@link ContactSyncState} object with given data
     *
     * @param data serialized contact sync state data
     * @return contact sync state object
     * @throws IOException if failed to deserialize from byte array
     */
    public static ContactSyncState fromBytes(byte[] data) throws IOException {
        // Null or empty input means no stored state, so null is returned rather than an exception.
        if (data == null || data.length == 0) {
            return null;
        }

        if (data.length < 10) {
            throw new IllegalArgumentException("bytes length lt 2");
        }

        ContactSyncState contactSyncState = null;
        InputStream input = new ByteArrayInputStream(data);
        contactSyncState = new ContactSyncState();

        contactSyncState.lastContactId = BinaryIoUtils.readNumber(input, 8, true);
        int size = BinaryIoUtils.readInt(input, true);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // A record with type 0 or below is read, to keep the stream aligned, but not
                // stored.
                int type = (int) BinaryIoUtils.readLong(input, true);
                long id = BinaryIoUtils.readNumber(input, 8, true);
                int status = (int) BinaryIoUtils.readLong(input, true);
                if (type > 0) {
                    contactSyncState.records.put(type, new SyncRecord(type, id, status));
                }
            }
        }

        return contactSyncState;
    }

    /**
     * Get record by id
     *
     * @param id record id
     * @return the {@link SyncRecord} object, null if not found
     */
    public SyncRecord getRecord(int id) {
        return records.get(id);
    }

    /**
     * Add contact sync record
     *
     * @param contactId contact id
     * @param serverId contact id for remote server
     * @param hash contact hash
     * @return true if added
     */
    public boolean putRecord(int contactId, long serverId, int hash) {
        // Returns true only when a new record was appended. An existing record is updated in place
        // and false is returned.
        SyncRecord record = records.get(contactId);
        if (record == null) {
            records.append(contactId, new SyncRecord(contactId, serverId, hash));
            return true;
        } else {
            record.id = serverId;
            record.status = hash;
        }

        return false;
    }

    /**
     * Targets that are not a ContactSyncState are ignored. The two states share no SyncRecord.
     */
    public void copyTo(SyncPayload obj) {
        if (obj == null || !(obj instanceof ContactSyncState)) {
            return;
        }
        ContactSyncState ss = (ContactSyncState) obj;
        ss.lastContactId = lastContactId;
        ss.records = SyncRecord.copyAll(records);
    }

    public ContactSyncState copy() {
        ContactSyncState ss = new ContactSyncState();
        copyTo(ss);
        return ss;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
