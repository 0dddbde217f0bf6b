/*
 * Reads, inserts, updates and deletes rows in the system call log through the ContentResolver,
 * converting between cursor rows and CallRecord objects. Every write method first builds a list of
 * ContentProviderOperation objects and then hands the whole list to executeBatch, which applies it
 * in a single applyBatch call. Only call types 0 to 3 and records with a non-empty number are
 * written, and only call types 0 to 3 are read back. Each method checks the thread's interrupt
 * flag and either throws InterruptedException or, in the query loop, stops early.
 */
package com.ralsadex.base.sync.calllog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.CallLog;
import android.text.TextUtils;

import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CallLogDbUtil {

    /**
     * Returns how many records had a positive id and so got a delete operation, not how many rows
     * the provider actually removed. Records with id <= 0 are skipped. If none qualify,
     * executeBatch receives an empty list and returns without touching the provider.
     */
    public static int deleteCallRecords(Context context, List<CallRecord> records)
            throws OperationApplicationException, RemoteException,
            InterruptedException {
        int count = 0;
        if (!CollectionUtils.isEmpty(records)) {
            // The interrupt check runs once, before any operation is built, so an interrupt after
            // this point does not stop the batch.
            if (Thread.interrupted()) {
                throw new InterruptedException("deleteCallRecords interrupted");
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            count = 0;
            for (CallRecord record : records) {
                if (record.id > 0) {
                    count++;
                    ContentProviderOperation operation = ContentProviderOperation
                            .newDelete(CallLog.Calls.CONTENT_URI)
                            .withSelection("_id = ?",
                                    new String[] { new StringBuilder(String
                                            .valueOf(record.id)).toString() })
                            .build();
                    operations.add(operation);
                }
            }
            executeBatch(context, operations);
        }
        return count;
    }

    /**
     * Maps a record onto the call log column names, storing the two flags as 1 or 0. The id is not
     * included, so an update keeps the row's _id and an insert lets the provider assign one.
     */
    private static ContentValues toContentValues(CallRecord record) {
        ContentValues values = new ContentValues();
        values.put("number", record.number);
        values.put("type", Integer.valueOf(record.type));
        values.put("date", Long.valueOf(record.date));
        values.put("duration", Integer.valueOf(record.duration));
        values.put("name", record.name);
        values.put("new", Integer.valueOf((record.isNew ? 1 : 0)));
        values.put("is_read", Integer.valueOf((record.isRead ? 1 : 0)));
        return values;
    }

    /**
     * Both id bounds are exclusive, and a bound <= 0 is left out. For example, minId=10, maxId=0,
     * limit=50 gives selection "_id > ?", args ["10"] and sort order "_id asc limit 50". Returns
     * null when nothing is found or no row passes the type check.
     */
    public static List<CallRecord> queryCallRecords(Context context,
            long minId, long maxId, int limit) throws InterruptedException {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "_id asc";
        if (minId > 0L) {
            selection = "_id > ?";
            selectionArgs = new String[] { String.valueOf(minId) };
        }
        // A maxId equal to Integer.MAX_VALUE is treated like no upper bound.
        if (maxId > 0 && maxId != Integer.MAX_VALUE) {
            if (TextUtils.isEmpty(selection)) {
                selection = "_id < ?";
                selectionArgs = new String[] { String.valueOf(maxId) };
            } else {
                selection = new StringBuilder(String.valueOf(selection))
                        .append("and _id < ?").toString();
                // The two arguments must be in the same order as the placeholders: the lower bound
                // first, then the upper bound.
                selectionArgs = new String[] { String.valueOf(minId),
                        String.valueOf(maxId) };
            }
        }
        if (limit > 0) {
            // The row limit is passed by appending it to the sort-order string, because query()
            // has no separate limit argument.
            sortOrder = new StringBuilder(String.valueOf("_id asc"))
                    .append(" limit ")
                    .append(limit)
                    .toString();
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null,
                selection, selectionArgs, sortOrder);
        List<CallRecord> result = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int _id_column = cursor.getColumnIndex("_id");
                int number_column = cursor.getColumnIndex("number");
                int type_column = cursor.getColumnIndex("type");
                // date, name and duration are required, so getColumnIndexOrThrow fails if any is
                // absent. The other columns use getColumnIndex, which returns -1 when a column is
                // missing.
                int date_column = cursor.getColumnIndexOrThrow("date");
                int name_column = cursor.getColumnIndexOrThrow("name");
                int duration_column =cursor.getColumnIndexOrThrow("duration");
                int new_column = cursor.getColumnIndex("new");
                int isRead_column = cursor.getColumnIndex("is_read");
                do {
                    // Thread.interrupted clears the flag. An interrupt here ends the loop quietly,
                    // and the records read so far are still returned.
                    if (Thread.interrupted()) {
                        break;
                    }
                    int type = cursor.getInt(type_column);
                    // only call types 0..3 are accepted
                    if (type > 3 || type < 0) {
                        Logger.error("CallLogDBUtil",
                                "illegal call log type = %d", type);
                    } else {
                        CallRecord record = new CallRecord();
                        record.id = cursor
                                .getInt(_id_column);
                        record.number = cursor
                                .getString(number_column);
                        record.type = type;
                        record.date = cursor
                                .getLong(date_column);
                        record.name = cursor
                                .getString(name_column);
                        record.duration = cursor
                                .getInt(duration_column);
                        // Only the new and is_read columns are guarded against being absent. If
                        // one is missing, that flag keeps its default value, false.
                        if (new_column >= 0) {
                            record.isNew = cursor.getInt(new_column) != 0;
                        }
                        if (isRead_column >= 0) {
                            record.isRead = cursor.getInt(isRead_column) != 0;
                        }
                        // The list is created only when the first accepted row is found, which is
                        // why an empty result comes back as null rather than an empty list.
                        if (result == null) {
                            result = new ArrayList<CallRecord>();
                        }
                        result.add(record);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A null or empty list is logged and returns null without calling the provider. Otherwise the
     * whole list goes to applyBatch on the "call_log" authority and the elapsed time is logged.
     * OperationApplicationException and RemoteException pass straight to the caller.
     */
    public static ContentProviderResult[] executeBatch(Context context,
            ArrayList<ContentProviderOperation> operationlist)
            throws OperationApplicationException, RemoteException {
        if (null == operationlist || operationlist.isEmpty()) {
            Logger.info("CallLogDBUtil",
                    "executeBatch ContentProviderOperation List is null");
            return null;
        } else {
            Logger.info("CallLogDBUtil",
                    "executeBatch calllog size: %d", operationlist.size());
            long current = System.currentTimeMillis();
            ContentProviderResult[] result = context.getContentResolver()
                    .applyBatch("call_log", operationlist);
            long time = System.currentTimeMillis() - current;
            Logger.info(
                    "CallLogDBUtil",
                    "executeBatch calllog result size: %d, time: %d sm",
                    result == null ? 0 : result.length, time);
            return result;
        }
    }

    /**
     * Returns the largest id among the records that were queued for update, or 0 if none were
     * queued. It does not confirm that any row matched. For example, valid records with ids 5, 12
     * and 7 return 12.
     */
    public static long updateCallRecords(Context context,
            List<CallRecord> records) throws OperationApplicationException,
            RemoteException, InterruptedException {
        long maxRowId = 0L;
        if (!CollectionUtils.isEmpty(records)) {
            long current = System.currentTimeMillis();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (CallRecord record : records) {
                // The interrupt is checked before each record. Because nothing is applied until
                // the loop ends, an interrupt here means no update is applied at all.
                if (Thread.interrupted()) {
                    throw new InterruptedException(
                            "updateCallRecords interrupted");
                }
                // A record needs a positive id, a type from 0 to 3 and a non-empty number to be
                // updated. Any other record is logged or skipped.
                if (record.id > 0) {
                    if (record.type > 3 || record.type < 0) {
                        Logger.error("CallLogDBUtil",
                                "illegal call log type = %d, phone = %s",
                                record.type, record.number);
                    } else if (TextUtils.isEmpty(record.number)) {
                        Logger.error("CallLogDBUtil",
                                "invalid call record, phone number is empty");
                    } else {
                        ContentValues values = toContentValues(record);
                        ContentProviderOperation operation = ContentProviderOperation
                                .newUpdate(CallLog.Calls.CONTENT_URI)
                                .withSelection(
                                        "_id= ?",
                                        new String[] { new StringBuilder(
                                                String.valueOf(record.id))
                                                .toString() })
                                .withValues(values).build();
                        operations.add(operation);
                        if (record.id > maxRowId) {
                            maxRowId = record.id;
                        }
                    }
                }
            }
            // The batch is applied even if every record was rejected. In that case executeBatch
            // just logs the empty list and returns.
            executeBatch(context, operations);
            long time = System.currentTimeMillis() - current;
            Logger.debug("CallLogDBUtil",
                    "updateSmsMessages elapsed %d ms, messages: %d", time,
                    operations.size());
        }
        return maxRowId;
    }

    /**
     * Writes the new row ids back into the caller's CallRecord objects and returns the largest
     * one. It returns 0 if nothing was inserted or the results cannot be matched to the records.
     */
    public static long insertCallRecords(Context context,
            List<CallRecord> records) throws OperationApplicationException,
            RemoteException, InterruptedException {
        long maxRowId = 0;
        if (!CollectionUtils.isEmpty(records)) {
            long current = System.currentTimeMillis();
            int counts = 0;
            context.getContentResolver();
            ArrayList<ContentProviderOperation> operationlist = new ArrayList<ContentProviderOperation>();
            // insertList is kept in step with operationlist: each accepted record is added to both
            // at the same index. This shared position is what later links a batch result back to
            // its record.
            List<CallRecord> insertList = new ArrayList<CallRecord>();
            for (CallRecord record : records) {
                if (Thread.interrupted()) {
                    throw new InterruptedException(
                            "insertCallRecords interrupted");
                }
                if (record.type > 3 || record.type < 0) {
                    Logger.error("CallLogDBUtil",
                            "illegal call log type = %d, phone = %s",
                            record.type, record.number);
                } else if (TextUtils.isEmpty(record.number)) {
                        Logger.error("CallLogDBUtil",
                                "invalid call record, phone number is empty");
                } else {
                    ContentValues values = toContentValues(record);
                      insertList.add(record);
                    ContentProviderOperation operation = ContentProviderOperation
                            .newInsert(CallLog.Calls.CONTENT_URI)
                            .withValues(values).build();
                    operationlist.add(operation);
                    counts++;
                }
            }
            
            // When no record passed validation, the provider is not called at all.
            if (!operationlist.isEmpty()) {
                Logger.debug("CallLogDBUtil", "insertCallRecords start to insert call logs!!");
                ContentProviderResult[] result = executeBatch(context, operationlist);
                // results are matched to the inserted records by position
                if (result != null && result.length > 0
                        && result.length == insertList.size()) {
                    // For example, two inserts whose result URIs end in /41 and /42 set the ids to
                    // 41 and 42 and return 42. A null result entry leaves that record's id
                    // unchanged.
                    for (int i = 0; i < result.length; i++) {
                        ContentProviderResult item = result[i];
                        long rowid;
                        if(item != null){
                            rowid = ContentUris.parseId(item.uri);
                            insertList.get(i).id = rowid;
                            Logger.debug("CallLogDBUtil", "Insert result uri = %s",item.uri);
                            if(rowid > maxRowId){
                                maxRowId = rowid;
                            }
                        }
                    }
                }
            }
            long time = System.currentTimeMillis() - current;
            Logger.info("CallLogDBUtil",
                    "insertCallRecords elapsed %d ms, count: %d", time, counts);
        }
        return maxRowId;
    }
}
