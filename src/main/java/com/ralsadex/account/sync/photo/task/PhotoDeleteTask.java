/*
 * Pushes local photo rows to the server and queues follow-up uploads. execute calls uploadRecords,
 * which turns each row from manager.getSynced() into a request record through buildRecords, sends
 * the records fifty at a time and passes each status-1 response to applyResponse. applyResponse
 * rewrites the status fields of matching PhotoSyncData rows and collects the rows that need more
 * work into pendingData. execute then runs those rows as PhotoSingleUploadTask jobs on the group
 * executor. The returned TaskResult succeeds only when every batch and every follow-up task
 * succeeded.
 */
package com.ralsadex.account.sync.photo.task;

import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.GroupTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.protocol.SyncToServerJsonProvider;
import com.ralsadex.account.sync.photo.protocol.struct.PicSyncInfoRequest;
import com.ralsadex.account.sync.photo.protocol.struct.ResponseRecord;
import com.ralsadex.account.sync.photo.protocol.struct.SyncToServerResponse;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.framework.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PhotoDeleteTask extends GroupTask<PhotoSyncData> {

    /**
     * applyResponse fills this across all batches of uploadRecords and execute reads it
     * afterwards, so the two must run in that order.
     */
    private List<PhotoSyncData> pendingData = new ArrayList<PhotoSyncData>();


    public PhotoDeleteTask(ExecutorService executor, SyncDataProvider<PhotoSyncData> manager) {
        super(executor, manager);
    }

    /**
     * Returns false for a null or empty list and whenever a record reaches a branch that clears
     * result; a record that matches no branch is skipped and leaves result unchanged.
     */
    private boolean applyResponse(List<ResponseRecord> list) {
        //1.从服务器获取的数据无效
        if (list == null || list.isEmpty()) {
            return false;
        }
        List<PhotoSyncData> continueDatas = new ArrayList<PhotoSyncData>();
        boolean result = true;
        //2. 循环分析当前数据同步状态，分别做以下不同处理
        for (ResponseRecord rr : list) {
            // Records are matched to local rows by picInfoId; when no row is found, only the last
            // three branches can apply.
            PhotoSyncData data = (PhotoSyncData) manager.findById2(rr.picInfoId);
            //删除数据本地文件,且本地同步成功
            if (rr.action == 2 && rr.status == 3 && data != null) {
                data.syncStatus = 4;
                data.localSatus = 0;
                data.lasySyncSeq = rr.ts;
                data.lastSyncTime = new Date().getTime();
                manager.save(data);
                postMessage(6, "PHOTO_SYNC");
                continue;
            } else if (rr.action == 2 && rr.status == 0 && data != null) {//退回
                data.syncStatus = 6;
                data.localSatus = 0;
                data.lasySyncSeq = rr.ts;
                manager.save(data);
                result = false;
                continue;
            } else if (rr.action == 1 && rr.status == 4 && data != null) {
                data.syncStatus = 4;
                data.localSatus = 1;
                data.lasySyncSeq = rr.ts;
                data.lastSyncTime = new Date().getTime();
                manager.save(data);
                postMessage(6, "PHOTO_SYNC");
                continue;
            } else if (rr.action == 1 && rr.status == 2 && data != null) {
                data.syncStatus = 6;
                data.localSatus = 1;
                data.lasySyncSeq = rr.ts;
                manager.save(data);
                // This branch leaves result unchanged; the row is kept in continueDatas and later
                // retried by execute as a PhotoSingleUploadTask.
                continueDatas.add(data);
                continue;

            } else if (rr.action == 1 && rr.status == -3) {
                // Changes the provider's overall state rather than a row; the loop continues, so
                // later records in the same response are still applied.
                manager.setState(2);
                postMessage(2, "PHOTO_SYNC");
                result = false;
                continue;
            } else if (rr.action == 1 && rr.status == -1) {
                manager.setState(3);
                postMessage(3, "PHOTO_SYNC");
                result = false;
                continue;
            } else if (rr.status == 0) {
                postMessage(4, "PHOTO_SYNC");
                result = false;
                continue;
            }
        }

        if (!continueDatas.isEmpty()) {
            pendingData.addAll(continueDatas);
        }
        return result;
    }

    private boolean uploadRecords() {
        //1.对本地数据库要同步到服务器的数据进行记录并生成对应的sync request records
        List<PicSyncInfoRequest.SyncRequestRecord> syncRequestRecords = buildRecords();

        if (syncRequestRecords == null || syncRequestRecords.isEmpty()) {
            return true;
        }
        //分页上传服务端同步的数据
        int batchCount = (syncRequestRecords.size() + 49) / 50;
        boolean result = true;
        for (int i = 0; i < batchCount; i++) {
            // Checked before each batch, so a sync that stops mid-run returns false at once;
            // batches already sent keep the results that were applied.
            if (!manager.canSync()) {
                return false;
            }
            ArrayList<PicSyncInfoRequest.SyncRequestRecord> subrecords;
            int start = i * 50;
            // Clamps the end of the last batch to the list size; with 120 records, batch 2 runs
            // from 100 to 120.
            int end = start + 50 < syncRequestRecords.size() ? start + 50 : syncRequestRecords.size();
            // Copied into a new ArrayList because subList returns only a view of
            // syncRequestRecords.
            subrecords = new ArrayList<PicSyncInfoRequest.SyncRequestRecord>(syncRequestRecords.subList(start, end));
            //2.对数据进行封装成网络请求任务
            SyncToServerJsonProvider remoteProvider = new SyncToServerJsonProvider(DownloadUtils.getAccountId(),
                    DownloadUtils.getUserName(), manager.getSyncKey(), subrecords);
            RequestExecutor remoteExecutor = new RequestExecutor(remoteProvider);
            // The boolean from execute is not read; the batch is judged only from getResponse, and
            // a null response counts as failure.
            remoteExecutor.execute(true);
            //3.获取上传服务器后的response,并应用数据，更改数据库中数据的状态
            SyncToServerResponse response = remoteProvider.getResponse();
            if (response != null) {
                if (response.status == 1) {
                    if (!applyResponse(response.data)) {
                        result = false;
                    }
                } else {
                    // Status -2 resets the provider and the batch counts as failed; the loop then
                    // goes on to the next batch's canSync check.
                    if (response.status == -2) {
                        manager.reset();
                    }
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;

    }

    private List<PicSyncInfoRequest.SyncRequestRecord> buildRecords() {
        // Returns null, not an empty list, when there is nothing to send; uploadRecords treats
        // both cases as success.
        List<PhotoSyncData> allMSyncData = manager.getSynced();
        if (allMSyncData == null || allMSyncData.isEmpty())
            return null;
        List<PicSyncInfoRequest.SyncRequestRecord> result = new ArrayList<PicSyncInfoRequest.SyncRequestRecord>();
        for (PhotoSyncData data : allMSyncData) {
            PicSyncInfoRequest.SyncRequestRecord record = new PicSyncInfoRequest
                    .SyncRequestRecord();
            record.fileName = data.fileSubpath;
            record.height = data.imageHight;
            record.width = data.imageWidth;
            record.picContentId = data.syncContentId;
            record.picInfoId = data.syncId;
            record.fileContentSize = data.fileSize;
            // localSatus 0 maps to action 2 and every other value maps to action 1; applyResponse
            // branches on the same action codes.
            if (data.localSatus == 0) {
                record.action = 2;
            } else {
                record.action = 1;
            }
            result.add(record);
        }
        return result;
    }

    public TaskResult execute() {

        TaskResult result = new TaskResult(true);
        // Sync local changes to server
        Logger.debug("SyncToServerTask", "starting synupload");
        //1.将本地变化同步到服务端
        boolean remoteResult = uploadRecords();
        Logger.debug("SyncToServerTask", "finish synupload");
        //2.将需要继续添加到服务器的pendingData数据添加上传任务并执行
        if (pendingData != null && !pendingData.isEmpty() && manager.canSync()) {
            List<BaseTask<PhotoSyncData>> singleUploadTask = new ArrayList<BaseTask<PhotoSyncData>>();
            for (PhotoSyncData data : pendingData) {
                singleUploadTask.add(new PhotoSingleUploadTask(data, manager));
            }
            startTasks(singleUploadTask);
            waitForTasks();
            // collectResult replaces the initial TaskResult, so the outcome of the sub-tasks is
            // what gets combined with remoteResult below.
            result = collectResult();
        }
        //3. 对运行结果进行分析
        if (!remoteResult || !result.success) {
            result.success = false;
        }

        return result;
    }

    @Override
    public Object call() {
        return execute();
    }
}
