/*
 * Reads, inserts, updates and deletes rows in the Android SMS content provider, converting between
 * provider rows and SmsMessage objects. Insert, update and delete each build a list of
 * ContentProviderOperation and pass it to executeBatch, which applies it in chunks on the "sms"
 * authority and gathers the results in order. toContentValues is shared by insert and update, and
 * resolves a thread id for messages with several comma-separated recipients. queryMessages pages
 * by ascending _id, so a caller can pass the last id it received to get the next page. For rows
 * without an address, it rebuilds the recipients from the conversation and canonical-address
 * tables.
 */
package com.ralsadex.base.sync.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.CollectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmsDbUtil {

    private static final String TAG = "SmsDBUtil";

    /**
     * Maximum operations per applyBatch call; a list of 100 operations runs as batches of 49, 49
     * and 2.
     */
    private static final int BATCH_SIZE = 49;

    public static boolean enabled = true;

    /**
     * Returns true below API 19 without checking anything. Otherwise it calls checkOp through
     * reflection with op code 15, this app's uid and package name. A nonzero mode leads to a
     * setMode call with mode 0, and both paths return true. Returns false when the app-ops service
     * is absent or when any lookup or reflective call throws.
     */
    public static boolean ensureWriteAllowed(Context context) {

        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }

        Object appOps = context.getSystemService("appops"/*Context.APP_OPS_SERVICE*/);
        if (appOps == null) {
            return false;
        }

        String pkgName = context.getPackageName();
        // 获取Package Name对应的uid
        boolean retVal = false;
        try {
            // The uid is needed because checkOp and setMode identify the app by uid together with
            // package name.
            PackageInfo pkgInfo =
                    context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            // checkOp (int op, int uid, String packageName)
            Class<?> c = appOps.getClass();
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // method ends up in the catch block below.
            Method method = c.getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) {
                return false;
            }
            Object ret = method.invoke(appOps, 15, pkgInfo.applicationInfo.uid, pkgName);
            // The reflective result is unboxed as Integer; only 0 is taken to mean the op is
            // already allowed.
            if (((Integer) ret).intValue() != 0) {
                Method setMode;
                setMode = c.getMethod("setMode", int.class, int.class, String.class, int.class);
                if (setMode == null) {
                    return false;
                }
                // If this call throws, the catch below logs it and the method returns false.
                setMode.invoke(appOps, 15, pkgInfo.applicationInfo.uid, pkgName, 0);
                Logger.error(TAG, "makeSureSmsWriteAllowed setMode success!");
                retVal = true;
            } else {
                Logger.error(TAG, "makeSureSmsWriteAllowed already allowed!");
                retVal = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "makeSureSmsWriteAllowed error happened!");
            Logger.printStackTrace(e);
            return false;
        }
        return retVal;
    }

    /**
     * Consumes the caller's list: each pass moves up to BATCH_SIZE operations from the front into
     * a reused batch list and removes them from operations, so the list is empty on a normal
     * return. Results of each applyBatch are copied in sequence into one array, so result[i]
     * belongs to the i-th operation passed in. Returns null for a null or empty list. If a batch
     * throws, earlier batches stay applied and the unprocessed operations remain in the caller's
     * list.
     */
    public static ContentProviderResult[] executeBatch(Context context, ArrayList<ContentProviderOperation> operations) throws OperationApplicationException,
            RemoteException {

        if (operations == null || operations.isEmpty()) {
            Logger.info(TAG, "executeBatch ContentProviderOperation List is null");
            return null;
        }

        Logger.info(TAG, "executeBatch sms: size: %d", operations.size());

        long beginTime = System.currentTimeMillis();

        ContentResolver resolver = context.getContentResolver();
        // Sized before the loop, because the loop shrinks operations down to zero.
        ContentProviderResult[] result = new ContentProviderResult[operations.size()];

        int resultIndex = 0;

        //分批操作
        ArrayList<ContentProviderOperation> batchOperations = null;
        do {
            if (operations.size() > BATCH_SIZE) {
                // subList is a view over operations, not a copy.
                List<ContentProviderOperation> subOperations = operations.subList(0, BATCH_SIZE);

                if (batchOperations == null) {
                    batchOperations = new ArrayList<ContentProviderOperation>(subOperations);
                } else {
                    batchOperations.clear();
                    batchOperations.addAll(subOperations);
                }
                // Clearing the view removes these operations from the underlying list; it must
                // come after the copy above, or the batch would be empty.
                subOperations.clear();
            } else {
                //不足BATCH_SIZE时，直接操作
                if (batchOperations == null) {
                    batchOperations = new ArrayList<ContentProviderOperation>(operations);
                } else {
                    batchOperations.clear();
                    batchOperations.addAll(operations);
                }
                operations.clear();
            }

            // Each chunk is a separate applyBatch call, so atomicity, where the provider gives it,
            // covers only one chunk.
            ContentProviderResult[] subResult =
                    resolver.applyBatch("sms",
                            batchOperations);
            //节点不为空时，添加
            if (subResult != null) {
                // resultIndex advances by each chunk's result length, so results stay aligned with
                // their operations across chunks.
                System.arraycopy(subResult, 0, result, resultIndex, subResult.length);
                resultIndex += subResult.length;
            }
        } while (!operations.isEmpty());

        long elapsed = System.currentTimeMillis() - beginTime;
        Logger.info(TAG, "executeBatch sms result size: %d, time: %d ms", (result == null ? 0 : result.length), elapsed);

        return result;
    }

    /**
     * Maps type, date, body, read (as 1 or 0) and status. A positive threadId is stored as is,
     * with no address. Otherwise phone is split on commas: a single number goes into "address".
     * Two or more numbers, e.g. "123, 456", are trimmed into a set, so duplicates collapse, and
     * passed to TelephonyUtil.getOrCreateThreadId; the returned thread id is stored instead of an
     * address. Returns null for a null message or when that lookup gives 0. msg.phone must be
     * non-null when threadId is not positive.
     */
    public static ContentValues toContentValues(Context context , SmsMessage msg) {
        if (msg == null) {
            return null;
        }
        //插入ContentValues
        ContentValues cv = new ContentValues();

        cv.put("type", Integer.valueOf(msg.type));
        cv.put("date", Long.valueOf(msg.date));
        cv.put("body", msg.body);
        cv.put("read", Integer.valueOf(msg.read ? 1 : 0));
        cv.put("status", Integer.valueOf(msg.status));

        if (msg.threadId > 0) {
            cv.put("thread_id", msg.threadId);
        } else {
            String[] destPhones = msg.phone.split(",");
            if (destPhones.length > 1) {
                Set<String> recipients = new HashSet<>();
                for (int i = 0; i < destPhones.length; ++i) {
                    recipients.add(destPhones[i].trim());
                }
                long threadId = TelephonyUtil.getOrCreateThreadId(context, recipients);
                Logger.info(TAG , "message2ContentValue threadId = %d", threadId);
                // A thread id of 0 is treated as a failed lookup, and the message is dropped by
                // callers.
                if (threadId == 0) {
                    return null;
                }
                cv.put("thread_id", threadId);
            } else {
                cv.put("address", msg.phone);
            }
        }

        return cv;
    }

    /**
     * 批量插入短信
     * @throws InterruptedException
     */
    public static long insertMessages(Context context, List<SmsMessage> messages) throws OperationApplicationException, RemoteException,
            InterruptedException {

        // Returns 0 for a null or empty list; otherwise the largest row id among the inserted
        // rows, and each message's id is set from its insert result.
        if (CollectionUtils.isEmpty(messages)) {
            return 0;
        }

        Uri uri = Uri.parse("content://sms");
        ContentResolver resolver = context.getContentResolver();

        long lastTimestamp = 0;
        long beginTime = System.currentTimeMillis();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<SmsMessage> requestMessages = new ArrayList<>();

        for (SmsMessage msg : messages) {

            // Thread.interrupted clears the flag; throwing here, before executeBatch, means
            // nothing is written if the thread is interrupted while operations are being built.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // Messages with an empty phone or body are skipped and get no id.
            if (TextUtils.isEmpty(msg.phone) || TextUtils.isEmpty(msg.body)) {
                Logger.error(TAG, "invalid sms message, phone number or body is empty");
                continue;
            }

            ContentValues cv = toContentValues(context , msg);
            if (cv != null) {
                ContentProviderOperation op =
                        ContentProviderOperation.newInsert(uri).withValues(cv).build();

                // requestMessages grows in step with operations, so result[i] maps back to
                // requestMessages.get(i).
                requestMessages.add(msg);

                operations.add(op);
            }
        }

        if (!operations.isEmpty()) {
            Logger.debug(TAG, "insertSmsMessages start to insert sms!!");
            ContentProviderResult[] result = executeBatch(context, operations);
            // Ids are assigned only when exactly one result came back per queued message;
            // otherwise no message gets an id and 0 is returned.
            if (result != null && result.length > 0 && result.length == requestMessages.size()) {
                final int length = result.length;
                for (int i = 0; i < length; ++i) {

                    ContentProviderResult pResult = result[i];
                    if (pResult == null) {
                        continue;
                    }
                    long id = ContentUris.parseId(pResult.uri);
                    //设置Id
                    SmsMessage rm = requestMessages.get(i);
                    rm.id = id;
                    Logger.debug(TAG, "Insert result uri = %s", pResult.uri);
                    // Tracks the maximum row id seen, which becomes the return value.
                    if (id > lastTimestamp) {
                        lastTimestamp = id;
                    }
                }
            }
        }

        Logger.debug(TAG,
                "insertSmsMessages elapsed %d ms, messages: %d",
                (System.currentTimeMillis() - beginTime),
                requestMessages.size());

        return lastTimestamp;
    }

    /**
     * 批量更新短信
     * @throws InterruptedException
     */
    public static long updateMessages(Context context, List<SmsMessage> messages) throws OperationApplicationException, RemoteException,
            InterruptedException {

        // Returns 0 for a null or empty list; otherwise the largest id among messages that
        // produced an update operation.
        if (CollectionUtils.isEmpty(messages)) {
            return 0;
        }

        Uri uri = Uri.parse("content://sms");
        ContentResolver resolver = context.getContentResolver();
        long beginTime = System.currentTimeMillis();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        long timestamp = 0;
        for (SmsMessage msg : messages) {

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // Updates select rows by _id, so messages without a positive provider id cannot be
            // matched and are skipped.
            if (msg.id <= 0) {
                continue;
            }

            if (TextUtils.isEmpty(msg.phone) || TextUtils.isEmpty(msg.body)) {
                Logger.error(TAG, "invalid sms message, phone number or body is empty");
                continue;
            }

            ContentValues cv = toContentValues(context, msg);
            if (cv != null) {
                // The _id selection limits each operation to the one row with that id, if it still
                // exists.
                ContentProviderOperation op =
                        ContentProviderOperation.newUpdate(uri)
                        .withSelection("_id = ?", new String[] {
                            Long.toString(msg.id)
                        })
                        .withValues(cv)
                        .build();
                operations.add(op);

                if (msg.id > timestamp) {
                    timestamp = msg.id;
                }
            }
        }

        // The result array is discarded; an empty operations list just makes executeBatch return
        // null.
        executeBatch(context, operations);

        Logger.debug(TAG,
                "updateSmsMessages elapsed %d ms, messages: %d",
                (System.currentTimeMillis() - beginTime),
                operations.size());

        return timestamp;
    }

    /**
     * 删除短信
     * @throws InterruptedException
     */
    public static int deleteMessages(Context context, List<SmsMessage> messages) throws OperationApplicationException, RemoteException,
            InterruptedException {

        // result counts the delete operations queued, i.e. messages with a positive id, not the
        // rows the provider reports as deleted.
        int result = 0;
        if (CollectionUtils.isEmpty(messages)) {
            return result;
        }

        // Interruption is checked only once, before any operation is built.
        if (Thread.interrupted()) {
            throw new InterruptedException("deleteSmsMessages interrupted");
        }

        //构建SMS 选择条件
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri baseUri = Uri.parse("content://sms/");
        for (SmsMessage smsMsg : messages) {
            if (smsMsg.id > 0) {
                result++;
                operations.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(baseUri, smsMsg.id)).build());
            }
        }

        executeBatch(context, operations);

        return result;
    }

    /**
     * 读取短信
     * @param lastTimestamp0 起始的id
     * @param limit 限制的数量
     * @return 读取到的消息列表
     * @throws InterruptedException
     */
    public static List<SmsMessage> queryMessages(Context context, long lastTimestamp0, int limit) throws InterruptedException {
        // Returns messages with _id greater than lastTimestamp0, in ascending _id order and up to
        // limit of them, leaving out rows whose type is 3. Returns null rather than an empty list
        // when the cursor is null or no row qualifies. An interrupt during the row loop clears the
        // flag and stops reading, returning the rows collected so far without throwing.
        long beginTime = System.currentTimeMillis();
        ArrayList<SmsMessage> messages = null;
        String[] projection = new String[] {
                "_id",
                "address",
                "person",
                "body",
                "date",
                "type",
                "thread_id",
                "read",
                "status"
        };

        String where = "type != 3";
        String[] selectionArgs = null;
        String sortOrder = "_id asc";

        // Value 0 reads from the first row.
        if (lastTimestamp0 > 0) {
            where = "_id > ? and " + where;
            selectionArgs = new String[] {
                String.valueOf(lastTimestamp0)
            };
        }

        // A positive limit is appended to the sort order, e.g. 50 gives "_id asc limit 50"; zero
        // or a negative value means no limit.
        if (limit > 0) {
            sortOrder = sortOrder + " limit " + limit;
        }

        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        //查询短信
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver
                .query(Uri.parse("content://sms/"), projection, where, selectionArgs, sortOrder);

        //查询会话，用于获取接受者
        Uri uriConv = Uri.parse("content://mms-sms/conversations?simple=true");
        //转数字
        Uri rpId2RcIDUri = Uri.parse("content://mms-sms/canonical-addresses");

        if (cursor != null) {
            try {

                if (cursor.moveToFirst()) {

                    int idIdx = cursor.getColumnIndex("_id");
                    int senderAddrIdx = cursor.getColumnIndex("address");

                    int typeIdx = cursor.getColumnIndex("type");

                    // date and body must exist or getColumnIndexOrThrow throws
                    // IllegalArgumentException; the other indexes may be -1, and only read and
                    // status are guarded later.
                    int timeIdx = cursor.getColumnIndexOrThrow("date");
                    int bodyIdx = cursor.getColumnIndexOrThrow("body");

                    int threadIdIdx = cursor.getColumnIndex("thread_id");

                    int readIdx = cursor.getColumnIndex("read");
                    int statusIdx = cursor.getColumnIndex("status");
                    Logger.info(TAG, "readIdx = %d, statusIdx = %d", readIdx, statusIdx);

                    // Resolved from the first conversation cursor that has a row, then reused for
                    // later rows.
                    int recipientIdsIdx = -1;

                    do {
                        if (Thread.interrupted()) {
                            break;
                        }
                        int id = cursor.getInt(idIdx);
                        int threadId = cursor.getInt(threadIdIdx);
                        String phone = cursor.getString(senderAddrIdx);
                        // Removes dashes, parentheses and spaces, e.g. "(010) 555-12" becomes
                        // "01055512".
                        if (!TextUtils.isEmpty(phone)) {
                            //清除符号
                            phone = phone.replaceAll("[-() ]", "");
                        } else {
                            // A row with no address falls back to the recipient_ids of its
                            // conversation, looked up by thread id.
                            Cursor cursorConv =
                                    resolver.query(uriConv, null, "_id = " + threadId, null, null);
                            if (cursorConv != null) {
                                if (cursorConv.moveToNext()) {
                                    if (recipientIdsIdx == -1) {
                                        recipientIdsIdx =
                                                cursorConv.getColumnIndex("recipient_ids");
                                        Logger.debug(TAG, "recipient_ids index = %d", recipientIdsIdx);
                                    }
                                    phone = cursorConv.getString(recipientIdsIdx);
                                }
                                cursorConv.close();
                            }

                            if (TextUtils.isEmpty(phone)) {
                                // continue in a do-while jumps to the moveToNext condition, so
                                // only this row is skipped.
                                continue;
                            }

                            Logger.debug(TAG,
                                    "sms id = %d, thread_id = %d, recipient_ids = %s",
                                    id,
                                    threadId,
                                    phone);

                            //获取接受者
                            String[] recipientIds = phone.split(" ");
                            // recipient_ids is split on spaces, e.g. "3 7" gives the selection
                            // "_id = 3 or _id = 7" against the canonical-address table.
                            int recipientIdsLen = recipientIds.length;
                            if (recipientIdsLen == 1) {
                                cursorConv =
                                        resolver.query(rpId2RcIDUri, null, "_id = " + phone, null,
                                                null);
                            } else {
                                StringBuilder selection = new StringBuilder();
                                for (int j = 0; j < recipientIdsLen; ++j) {
                                    if (j != 0) {
                                        selection.append(" or ");
                                    }
                                    selection.append("_id = ").append(recipientIds[j]);
                                }
                                cursorConv =
                                        resolver.query(rpId2RcIDUri, null, selection.toString(),
                                                null, null);
                            }

                            // Joins column 1 of each canonical row with commas, the form
                            // toContentValues later splits. If no row matches, phone keeps the raw
                            // recipient_ids string.
                            if (cursorConv != null) {
                                if (cursorConv.moveToNext()) {
                                    StringBuilder recipPhones = new StringBuilder();
                                    do {
                                        if (recipPhones.length() > 0) {
                                            recipPhones.append(",");
                                        }
                                        String recipPhone = cursorConv.getString(1);
                                        if (!TextUtils.isEmpty(recipPhone)) {
                                            //清除符号
                                            recipPhone = recipPhone.replaceAll("[-() ]", "");
                                        }
                                        recipPhones.append(recipPhone);
                                    } while (cursorConv.moveToNext());
                                    phone = recipPhones.toString();
                                }

                                cursorConv.close();
                            }
                        }

                        // Covers an empty address whose canonical rows also gave no number.
                        if (TextUtils.isEmpty(phone)) {
                            Logger.error(TAG, "sms (id = %d) has no phone, ignore it!", id);
                            continue;
                        }

                        Logger.debug(TAG, "sms id = %d, phone = %s", id, phone);

                        //生成短信对象
                        SmsMessage msg = new SmsMessage();
                        msg.id = id;
                        msg.phone = phone;
                        msg.type = cursor.getInt(typeIdx);
                        msg.date = cursor.getLong(timeIdx);
                        msg.body = cursor.getString(bodyIdx);
                        // threadId stays 0 unless positive, so toContentValues falls back to
                        // resolving it from phone.
                        if (threadId > 0) {
                            msg.threadId = threadId;
                        }

                        if (readIdx >= 0) {
                            msg.read = cursor.getInt(readIdx) == 0 ? false : true;
                        }

                        if (statusIdx >= 0) {
                            msg.status = cursor.getInt(statusIdx);
                        }

                        // The list is created lazily, which is why the method can return null.
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        messages.add(msg);

                    } while (cursor.moveToNext());

                }
            } finally {
                // The main cursor is closed even if reading throws; the conversation cursors are
                // closed inline.
                cursor.close();
            }

        }

        Logger.debug(TAG, "nextSmsMessages elapsed %d ms", (System.currentTimeMillis() - beginTime));

        return messages;
    }

    /**
     * 查询所有的消息
     * @throws InterruptedException
     */
    public static List<SmsMessage> queryAllMessages(Context context) throws InterruptedException {
        // 0 for both arguments means start from the first row with no limit.
        return queryMessages(context, 0, 0);
    }

}
