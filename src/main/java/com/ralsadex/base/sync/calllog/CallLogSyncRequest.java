/*
 * Builds and handles a POST request that syncs the call log with a server. The request carries the
 * account key, a token, and the ts and id cursors. The upload records travel in one of three ways
 * depending on how many there are: as inline JSON, as compressed bytes, or as a zipped file.
 * parseResponse reads the server reply into fields, replacing the ts and id cursors and storing
 * the downloaded records. The onSuccess, onError and onCancel callbacks turn that state into a
 * SyncRecord2 passed to notifyResult. onSuccess reports whatever parseResponse stored, or the
 * constructor's values if no successful response was parsed.
 */
package com.ralsadex.base.sync.calllog;

import com.ralsadex.base.request.BaseRequest;
import com.ralsadex.base.request.PostRequest;
import com.ralsadex.base.request.ResponseParser;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.Ticket;
import com.ralsadex.base.session.UnAuthorizedException;
import com.ralsadex.base.sync.SyncJsonWriter;
import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.HashMapUtils;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.storage.DirManager;
import com.ralsadex.framework.util.CollectionUtils;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogSyncRequest extends BaseRequest<SyncRecord2> implements
        ResponseParser, PostRequest {
    
    private AccountManager2 session;
    /**
     * id and timestamp are the sync cursors sent in the request. A successful response overwrites
     * them with the server's values.
     */
    private long id;
    private long timestamp;
    private List<CallRecord> uploadRecords;
    /**
     * compressed and useFile are set only in the constructor, and they decide which of getParams,
     * getPostEntities or getPostFiles carries the upload.
     */
    private boolean compressed;
    private boolean hasMore;
    private List<CallRecord> records;
    private boolean useFile;
    /**
     * amount stays 0 until a response is parsed. If the response has no amount, it becomes -1.
     */
    private int amount;
    
    private List<Long> deleteIds;

    /**
     * Copies the collection so later changes to the caller's collection do not affect this
     * request. For example, 30 records are sent as plain JSON, 200 as compressed bytes, and 1500
     * as a compressed file.
     */
    public CallLogSyncRequest(AccountManager2 session, long id, long timestamp,
            Collection<CallRecord> collection) {
        deleteIds = null;
        this.session = session;
        this.id = id;
        this.timestamp = timestamp;
        if (CollectionUtils.isEmpty(collection)) {
            uploadRecords = (new ArrayList<CallRecord>());
        } else {
            uploadRecords = (new ArrayList<CallRecord>(collection));
            // larger uploads are sent compressed, very large ones through a file
            if (collection.size() >= 50) {
                compressed = true;
                useFile = collection.size() >= 1000;
            }
        }
    }

    /**
     * An empty or null list produces the literal string "[]", so the jsonData parameter is always
     * a valid JSON array.
     */
    private String toJsonString(List<CallRecord> list) throws JSONException {
        if (!CollectionUtils.isEmpty(list)) {
            JSONArray jsonArray = new JSONArray();
            for (CallRecord record : list) {
                jsonArray.put(record.toJson());
            }
            return jsonArray.toString();
        } else {
            return "[]";
        }
    }

    /**
     * Returns null for an empty list. Its only caller runs in the file path, which needs at least
     * 1000 records.
     */
    private JSONArray toJsonArray(List<CallRecord> list) throws JSONException {
        if (!CollectionUtils.isEmpty(list)) {
            JSONArray result = new JSONArray();
            for (CallRecord record : list) {
                result.put(record.toJson());
            }
            return result;
        } else {
            return null;
        }
    }

    @Override
    public int parseResponse(JSONObject jsonObject) {
        int result = 1;
        int status = jsonObject.optInt("status");
        if (status == -1) {
            result = 9;
        } else if (status == 103) {
            result = 14;
        } else if (status == 0) {
            long ts = jsonObject.optLong("ts");
            int next = jsonObject.optInt("next");
            long id = jsonObject.optLong("id");
            int amount = jsonObject.optInt("amount", -1);
            Logger.debug(getClass().getSimpleName(),
                    "ts: %d, next: %d, id: %d, amount: %d", ts, next, id,
                    amount);
            List<CallRecord> list = null;
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // Entries that are not JSON objects, or that CallRecord.fromJson rejects (for example
            // because the phone is empty), are dropped. An empty or missing list leaves records
            // null.
            if (jsonArray != null && jsonArray.length() > 0) {
                list = new ArrayList<CallRecord>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jobject = jsonArray.optJSONObject(i);
                    if (jobject != null) {
                        CallRecord callrecord = CallRecord.fromJson(jobject);
                        if (callrecord != null) {
                            list.add(callrecord);
                        }
                    }
                }

            }
            // The cursor fields are overwritten only on status 0, so an error reply keeps the
            // cursors that were sent.
            this.id = id;
            hasMore = next != 0;
            records = list;
            timestamp = ts;
            this.amount = amount;
            result = 0;
        }
        return result;
    }

    /**
     * Stores a copy of the list. A null or empty list clears the stored ids, so no deleteId
     * parameter is sent.
     */
    public void setDeleteIds(List<Long> deleteIds) {
        this.deleteIds = null;
        if (!CollectionUtils.isEmpty(deleteIds)) {
            this.deleteIds = new ArrayList<Long>(deleteIds);
        }
    }

    @Override
    public Map<String, String> getParams() {
        // Throws UnAuthorizedException before any parameters are built if the session is not
        // authorized.
        if (!session.isAuthorized()) {
            throw new UnAuthorizedException("not logined for syncing...");
        }
        AccountInfo accountinfo = session.getAccountInfo();
        Ticket ticket = session.getSession().findTicket(0);
        Map<String, String> result = new HashMap<String, String>(20);
        result.put("username", accountinfo.getAccountKey());
        result.put("token", ticket.getTokenString());
        result.put("ts", String.valueOf(timestamp));
        result.put("id", String.valueOf(id));
        result.put("zip", compressed ? "1" : "0");
        // Records go into the form parameters only when they are not compressed. If serialization
        // fails, "[]" is sent instead.
        if (!compressed) {
            String jsonData = "[]";
            try {
                jsonData = toJsonString(uploadRecords);
            } catch (JSONException ignored) {
            }
            result.put("jsonData", jsonData);
        }
        if (!CollectionUtils.isEmpty(deleteIds)) {
            // The ids are sent as one JSON-array string, for example [3,8].
            JSONArray deleteIdArray = new JSONArray(deleteIds);
            result.put("deleteId", deleteIdArray.toString());
        }
        return result;
    }

    @Override
    public Map<String, byte[]> getPostEntities() {
        // Used only for the middle size band, from 50 to 999 records. The JSON is encoded as
        // UTF-8, compressed, and returned under the key "file". Any serialization or compression
        // error returns null, so no entity is posted.
        if (compressed && !useFile) {
            try {
                String json = toJsonString(uploadRecords);
                Map<String, byte[]> result = new HashMap<String, byte[]>(2);
                byte[] bytes = json.getBytes("utf-8");
                result.put("file", ZipUtils.compress(bytes, 0, bytes.length));
                return result;
            } catch (JSONException ignored) {
                return null;
            } catch (IOException ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Writes the upload records to calllog.json in the sync directory and
     * compresses it into calllog.zip, which is posted as "file".
     */
    @Override
    public Map<String, File> getPostFiles() {
        FileInputStream inputStream = null;
        if (compressed && useFile) {
            FileOutputStream outputStream = null;
            try {
                // The directory manager is taken from the shared KeyValueStore under "dir".
                // Without it, no file can be written and the method returns null.
                DirManager dirManager = (DirManager) KeyValueStore.getInstance()
                        .get("dir");
                if (dirManager == null) {
                    Logger.error(getClass().getSimpleName(), "no directory manager!!");
                    return null;
                }
                File dir = dirManager.getDirectory(DirType.sync.getIndex());
                if (!dir.exists()) {
                    FileUtils.createDirs(dir.getAbsolutePath());
                }
                JSONArray array = toJsonArray(uploadRecords);
                File jsonFile = new File(
                        (new StringBuilder(String.valueOf(dir.getAbsolutePath()))).append(
                                File.separator).append("calllog.json")
                                .toString());
                outputStream = new FileOutputStream(jsonFile);
                BufferedOutputStream jsonOutput = new BufferedOutputStream(
                        outputStream);
                SyncJsonWriter.writeJsonArray(array, jsonOutput);
                // Closing the buffered stream flushes the JSON and closes the first file stream
                // before outputStream is reused for the zip file.
                jsonOutput.close();
                inputStream = new FileInputStream(jsonFile);
                BufferedInputStream jsonInput = new BufferedInputStream(
                        inputStream);
                File zipFile = new File(
                        (new StringBuilder(String.valueOf(dir.getAbsolutePath()))).append(
                                File.separator).append("calllog.zip")
                                .toString());
                // Both file names are fixed, so each call overwrites the calllog.json and
                // calllog.zip left by the previous call.
                outputStream = new FileOutputStream(zipFile);
                BufferedOutputStream zipOutput = new BufferedOutputStream(
                        outputStream);
                ZipUtils.compressStream(jsonInput, zipOutput);
                jsonInput.close();
                zipOutput.close();
                Map<String, File> result = HashMapUtils.create();
                result.put("file", zipFile);
                return result;
            } catch (JSONException e) {
                Logger.logException(e);
            } catch (IOException e) {
                Logger.logException(e);
            } finally {
                // The finally block closes the latest file streams again even when an exception
                // skipped the normal close calls. Errors from closing are ignored.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getURL() {
        return UrlConfig.getCallLogUrl();
    }

    @Override
    public void onCancel() {
        SyncRecord2 syncrecord = new SyncRecord2();
        // A cancel is reported as a SyncRecord2 with type -5 and no other fields set.
        syncrecord.type = -5;
        notifyResult(syncrecord);
    }

    @Override
    public void onError(int error) {
        SyncRecord2 syncrecord = new SyncRecord2();
        // The error code is passed through unchanged as the record type.
        syncrecord.type = error;
        notifyResult(syncrecord);
    }

    /**
     * lastSyncTime is the id of the last record in list order, so it is the highest uploaded id
     * only when the list is sorted by id. records is cleared after hand-off so the request no
     * longer holds them.
     */
    @Override
    public void onSuccess() {
        SyncRecord2 syncrecord = new SyncRecord2();
        if (!CollectionUtils.isEmpty(uploadRecords)) {
            syncrecord.lastSyncTime = ((CallRecord) uploadRecords.get(-1
                    + uploadRecords.size())).id;
        }
        // endTime carries the id cursor from the response, startTime carries its ts, enabled
        // carries hasMore, and count carries amount.
        syncrecord.endTime = id;
        syncrecord.startTime = timestamp;
        syncrecord.enabled = hasMore;
        syncrecord.type = 0;
        syncrecord.data = records;
        syncrecord.count = amount;
        records = null;
        notifyResult(syncrecord);
    }

    @Override
    public boolean supportPost() {
        return true;
    }
}
