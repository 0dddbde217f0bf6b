/*
 * Small value holding a sync type, id and status, with helpers that collect ids and deep-copy a
 * SparseArray of records. Records sort by type and then by id, while equals and hashCode look only
 * at type.
 */
package com.ralsadex.base.sync;

import android.util.SparseArray;

import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncRecord implements Cloneable, Comparable {

    public int type;

    public int status;

    public long id;

    public SyncRecord(int type, long id, int status) {
        this.type = type;
        this.status = status;
        this.id = id;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty.
     */
    public static List<Long> extractIds(List<SyncRecord> records) {
        List<Long> ids = null;
        if (!CollectionUtils.isEmpty(records)) {
            ids = new ArrayList<>(records.size());
            for (SyncRecord record : records) {
                ids.add(Long.valueOf(record.id));
            }
        }

        return ids;
    }

    /**
     * Returns a copy of records that shares no SyncRecord with it. SparseArray.clone alone copies
     * only the key and value arrays.
     */
    public static SparseArray<SyncRecord> copyAll(SparseArray<SyncRecord> records) {
        SparseArray<SyncRecord> copies = records.clone();
        // Every value must be non-null, since each one is copied through copy().
        for (int i = 0; i < copies.size(); i++) {
            copies.setValueAt(i, copies.valueAt(i).copy());
        }
        return copies;
    }

    public int compareRecord(SyncRecord another) {
        // Types are compared by subtraction, so type 2 against type 5 gives -3; ties fall to the
        // id order.
        return this.type != another.type ? this.type - another.type : Long.compare(this.id, another.id);
    }

    public SyncRecord copy() {
        return new SyncRecord(this.type, this.id, this.status);
    }

    public Object clone() {
        return this.copy();
    }

    public int compareTo(Object another) {
        SyncRecord record = (SyncRecord) another;
        return this.compareRecord(record);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o.getClass() != this.getClass()) {
            return false;
        } else {
            SyncRecord other = (SyncRecord) o;
            // Records with the same type are equal whatever their id or status.
            return this.type == other.type;
        }
    }

    public int hashCode() {
        byte result = 1;
        // Yields 31 plus the type, for example 34 for type 3, consistent with equals.
        int result1 = 31 * result + this.type;
        return result1;
    }
}
