/*
 * Keeps SMS sync progress: lastId plus SyncRecord entries keyed by type in a SparseArray. toBytes
 * writes lastId, the entry count, then type, id and status per entry; fromBytes reads the same
 * fields in the same order, so the two must change together. copyTo, copy and clone give the copy
 * its own items array.
 */
package com.ralsadex.base.sync.sms;

import android.util.SparseArray;

import com.ralsadex.base.sync.SyncRecord;
import com.ralsadex.base.sync.SyncPayload;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SmsSyncState implements SyncPayload , Cloneable {

    /** 最新的短信标识 **/
    public long lastId;

    /**
     * Keys equal each record's type; fromBytes drops entries with a type that is not positive.
     */
    public SparseArray<SyncRecord> items;

    public SmsSyncState() {
        items = new SparseArray<SyncRecord>(20);
    }

    /**
     * Returns null for null or empty input; fewer than 10 bytes throws IllegalArgumentException.
     */
    public static SmsSyncState fromBytes(byte[] bytes) throws IOException {
        SmsSyncState sp = null;
        if (bytes != null && bytes.length != 0) {
            if (bytes.length < 10) {
                throw new IllegalArgumentException("bytes length lt 2");
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            sp = new SmsSyncState();
            // Field order here must mirror toBytes exactly, since the format has no tags.
            sp.lastId = BinaryIoUtils.readFixed(bais, 8, true);

            int size = BinaryIoUtils.readInt(bais, true);
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    int type = (int)BinaryIoUtils.readLong(bais, true);
                    long id = BinaryIoUtils.readFixed(bais, 8, true);
                    int status = (int)BinaryIoUtils.readLong(bais, true);
                    if (type > 0) {
                        sp.items.put(type, new SyncRecord(type, id, status));
                    }
                }
            }
        }

        return sp;
    }

    /**
     * 获取同步记录
     * @param type 类型
     * @return 同步记录，如果没有，则返回null
     */
    public SyncRecord getItem(int type) {
        return items.get(type);
    }

    /**
     * 设置同步状态
     * @return true新增 false 更新
     */
    public boolean putItem(int type, long id, int status) {
        // An existing record is changed in place, so holders of it from getItem see the new id and
        // status.
        SyncRecord record = items.get(type);
        if (record == null) {
            // append is fastest for ascending keys, and SparseArray still places an out-of-order
            // key correctly.
            items.append(type, new SyncRecord(type, id, status));
            return true;
        } else {
            record.status = status;
            record.id = id;
            return false;
        }
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
        try {
            BinaryIoUtils.writeFixed(baos, lastId, 8, true);
            // The count is written in both branches, so an empty state serializes as lastId
            // followed by a zero count.
            int size = items.size();
            if (size > 0) {
                BinaryIoUtils.writeInt(baos, size, true);
                for (int i = 0; i < size; ++i) {
                    SyncRecord swc = items.valueAt(i);
                    BinaryIoUtils.writeLong(baos, (long) swc.type, true);
                    BinaryIoUtils.writeFixed(baos, swc.id, 8, true);
                    BinaryIoUtils.writeLong(baos, (long) swc.status, true);
                }
            } else {
                BinaryIoUtils.writeInt(baos, size, true);
            }
        } catch (IOException e) {
            // After an IOException the bytes written so far are returned.
            Logger.printStackTrace(e);
        }

        return baos.toByteArray();
    }

    public void copyTo(SyncPayload dst) {
        // A null or non-SmsSyncState destination is ignored without error.
        if (dst != null && dst instanceof SmsSyncState) {
            SmsSyncState smsd = (SmsSyncState)dst;
            smsd.lastId = lastId;
            // Each SyncRecord is copied too, because the task updates entries in place.
            smsd.items = SyncRecord.copyAll(items);
        }
    }

    public SmsSyncState copy() {
        SmsSyncState sssd = new SmsSyncState();
        copyTo(sssd);
        return sssd;
    }

    @Override
    public Object clone() {
        // Delegates to copy rather than Object.clone, so items is rebuilt through copyTo instead
        // of being shared.
        return copy();
    }

}
