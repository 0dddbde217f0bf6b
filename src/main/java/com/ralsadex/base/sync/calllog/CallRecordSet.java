/*
 * Holds the call-log sync snapshot: maxCallId plus a SparseArray of SyncRecord entries.
 * CallRecordSyncTask keys these entries by local call id, keeps the server id in id and a record
 * hash in status. fromBytes and toBytes convert the set to and from a layout of maxCallId, a
 * record count, then type, id and status for each record. copyTo, copy and clone give the target
 * its own records, so a working snapshot can be edited apart from the stored one.
 */
package com.ralsadex.base.sync.calllog;

import android.util.SparseArray;

import com.ralsadex.base.sync.SyncPayload;
import com.ralsadex.base.sync.SyncRecord;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CallRecordSet implements SyncPayload, Cloneable {
    
    public long maxCallId;
    
    /**
     * The capacity of 20 is only a sizing hint. SparseArray keeps its keys in ascending order,
     * which also fixes the order in which toBytes writes records.
     */
    public SparseArray<SyncRecord> records = new SparseArray<SyncRecord>(20);
    
    /**
     * Null or empty input returns null rather than an empty set, and any input of 1 to 9 bytes
     * throws IllegalArgumentException.
     */
    public static CallRecordSet fromBytes(byte[] bytes) throws IOException {
        CallRecordSet result = null;
        if (bytes != null && bytes.length != 0) {
            if (bytes.length < 10) {
                throw new IllegalArgumentException("bytes length lt 2");
            }
            
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            result = new CallRecordSet();
            result.maxCallId = BinaryIoUtils.readFixed(input, 8, true);
            int len = BinaryIoUtils.readInt(input, true);
            // A count of zero or less reads no records, which leaves an empty set with only
            // maxCallId.
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    int type = (int) BinaryIoUtils.readLong(input, true);
                    long id = BinaryIoUtils.readFixed(input, 8, true);
                    int status = (int) BinaryIoUtils.readLong(input, true);
                    // Records with type zero or below are still read, so the stream stays in step,
                    // but they are not stored. A repeated type overwrites the earlier entry.
                    if (type > 0) {
                        result.records.put(type, new SyncRecord(type, id, status));
                    }
                }
            }
        }
        
        return result;
    }
    
    public SyncRecord getRecord(int type) {
        return records.get(type);
    }
    
    /**
     * Does nothing when other is null or is not a CallRecordSet.
     */
    public void copyTo(SyncPayload other) {
        if (other != null && other instanceof CallRecordSet) {
            CallRecordSet another = (CallRecordSet) other;
            another.maxCallId = maxCallId;
            // Each SyncRecord is copied too, because putRecord updates an existing entry in place.
            another.records = SyncRecord.copyAll(this.records);
        }
    }

    /**
     * Adds a record or updates the existing one; returns true if a new record was added.
     */
    public boolean putRecord(int type, long id, int status) {
        boolean added = false;
        SyncRecord eRecord = records.get(type);
        if (eRecord == null) {
            added = true;
            // append is cheapest when type is larger than every existing key, and otherwise
            // behaves like put, so key order is kept.
            records.append(type, new SyncRecord(type, id, status));
        } else {
            eRecord.status = status;
            eRecord.id = id;
        }
        
        return added;
    }
    
    /**
     * An IOException is logged, and the bytes written up to that point are returned. The count is
     * written even when it is zero, so fromBytes can read it back.
     */
    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream output = new ByteArrayOutputStream(32);
        try {
            BinaryIoUtils.writeFixed(output, maxCallId, 8, true);
            int len = records.size();
            if (len > 0) {
                BinaryIoUtils.writeInt(output, len, true);
                SyncRecord record;
                for (int i = 0; i < len; ++i) {
                    record = records.valueAt(i);
                    BinaryIoUtils.writeLong(output, (long) record.type, true);
                    BinaryIoUtils.writeFixed(output, record.id, 8, true);
                    BinaryIoUtils.writeLong(output, (long) record.status, true);
                }
            } else {
                BinaryIoUtils.writeInt(output, len, true);
            }
        } catch (IOException ex) {
            Logger.logException(ex);
        }
        
        return output.toByteArray();
    }
    
    /**
     * Goes through copyTo, so the new set gets copied records instead of sharing this set's
     * entries.
     */
    public CallRecordSet copy() {
        CallRecordSet result = new CallRecordSet();
        copyTo(result);
        return result;
    }

    /**
     * Returns the same copy as copy(), not Object.clone's shallow field copy.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
