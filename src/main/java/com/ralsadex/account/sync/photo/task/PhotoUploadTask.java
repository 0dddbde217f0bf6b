/*
 * Pulls photo changes from the server page by page and applies them locally. execute keeps calling
 * fetchServerList while the response says another page follows. Each page goes through buildTasks,
 * which creates rows and PhotoSingleDownloadTask jobs for new or pending items, updates the url of
 * other existing rows, and deletes local files that the server marks with status 2.
 * handleServerData runs the jobs on the group executor and waits for them before the next page is
 * requested. The overall result is the logical AND of every page's result.
 */
package com.ralsadex.account.sync.photo.task;

import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.GroupTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.protocol.SyncToLocalJsonProvider;
import com.ralsadex.account.sync.photo.protocol.struct.SyncDownData;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 从服务器获取图片同步数据的任务
 */
public class PhotoUploadTask extends GroupTask<PhotoSyncData> {

    /**
     * Written by fetchServerList and execute and tested by the do-while loop, so every path that
     * ends paging must set it to false.
     */
    boolean hasNext = false;

    public PhotoUploadTask(ExecutorService executor, SyncDataProvider<PhotoSyncData> manager) {
        super(executor, manager);
    }

    /**
     * 返回一个本地尚不存在的文件路径
     */
    private String resolveUniquePath(String path) {
        File file = new File(path);
        File candidate = new File(DownloadUtils.incrementFileName(file.getAbsolutePath()));
        while (candidate.exists()) {
            candidate = new File(DownloadUtils.incrementFileName(candidate.getAbsolutePath()));
        }
        return candidate.getAbsolutePath();
    }

    /**
     * 判断服务器给出的文件名解析后是否位于本地同步目录之内
     */
    private boolean isWithinSyncDirs(String fileName) {
        // Both sides are canonicalised, so .. segments and links are resolved before the prefix
        // test; the separator is appended so a root /a/DCIM does not match /a/DCIM2/x.jpg. An
        // IOException makes the name count as outside.
        try {
            String target = new File(DownloadUtils.resolveLocalPath(fileName)).getCanonicalPath();
            for (String base : DownloadUtils.getDcimPaths()) {
                String root = new File(base).getCanonicalPath();
                String prefix = root.endsWith(File.separator) ? root : root + File.separator;
                if (target.startsWith(prefix)) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.debug("SyncPhotoFromServerTask", "cannot resolve fileName = %s", fileName);
        }
        return false;
    }

    /**
     * 信息同步的具体逻辑
     */
    public TaskResult execute() {
        // Starts true and is ANDed with the result of each page, so one failed page makes the
        // whole run fail.
        TaskResult result = new TaskResult(true);
        do {
            //1.请求服务器的同步数据
            List<SyncDownData> serverDataList = fetchServerList();
            TaskResult tmpResult;
            //2.针对服务器的同步数据获取，分情况对本地数据库信息进行改变或者对本地数据本进行改变
            if (serverDataList != null) {
                Logger.debug("SyncPhotoFromServerTask", "serverDataList.size = %s, hasNext = %s", serverDataList.size() + "", hasNext + "");
                tmpResult = handleServerData(serverDataList);
            } else if (manager.getSyncKey() == null) {
                tmpResult = new TaskResult(false);
                hasNext = false;
            } else {
                tmpResult = new TaskResult(true);
                hasNext = false;
            }
            result = new TaskResult(result.success && tmpResult.success);
        } while (hasNext);

        return result;
    }

    private TaskResult handleServerData(List<SyncDownData> serverDataList) {
        List<BaseTask<PhotoSyncData>> syncTasks = buildTasks(serverDataList);
        // Message 5 is posted for every non-null page, even an empty one, before any download
        // starts.
        postMessage(5, "PHOTO_SYNC");
        TaskResult tmpResult;
        // null from buildTasks means no download was queued, which counts as success.
        if(syncTasks == null){
            tmpResult = new TaskResult(true);
        }else{
            startTasks(syncTasks);
            waitForTasks();
            tmpResult = collectResult();
        }
        return tmpResult;
    }

    private List<BaseTask<PhotoSyncData>> buildTasks(List<SyncDownData> serverDataList) {
        if(serverDataList == null || serverDataList.isEmpty()){
            return null;
        }
        List<BaseTask<PhotoSyncData>> downloadTasks = new ArrayList<BaseTask<PhotoSyncData>>();
        for (SyncDownData sdd : serverDataList) {
            // Entries without a picInfoId cannot be matched to rows and are skipped.
            if(sdd == null || sdd.picInfoId == null){
                continue;
            }
            PhotoSyncData data = (PhotoSyncData) manager.findById2(sdd.picInfoId);
            if (data == null) {//1.同步数据不存在则，添加相关信息后需要下载该数据
                // A new item needs a url and a fileName that resolves inside one of the sync
                // directories; otherwise it is skipped and no row is created.
                if (sdd.url != null && isWithinSyncDirs(sdd.fileName)) {
                    File tmpFile = new File(DownloadUtils.resolveLocalPath(sdd.fileName));
                    if (tmpFile.exists()) {
                        // On a name clash the unique path becomes a subpath again by removing the
                        // first sync directory's string: if that root is /r and /r/b.jpg is free,
                        // fileName becomes /b.jpg.
                        sdd.fileName = resolveUniquePath(tmpFile.getAbsolutePath()).replace(DownloadUtils.getDcimPaths().get(0), "");
                    }
                    // prepareSyncData saves the row with syncStatus 7 and localSatus 1 before the
                    // task exists, so the row is recorded even if the download later fails.
                    data = prepareSyncData(null, sdd, 7, 1);
                    PhotoSingleDownloadTask serverDownloadTask = new PhotoSingleDownloadTask(data, manager);
                    downloadTasks.add(serverDownloadTask);
                }
            } else {
                if (sdd.status == 1 && sdd.url != null) {//2. 状态变化为非逻辑删除，则依据本地状态，做相应处理
                    // Rows that still need a download are re-bound to the server's data and
                    // queued; other rows take only the new ts, url and sync time, and only when
                    // localSatus is 1.
                    if (data.isNeedDownlaodData()) {
                        if (isWithinSyncDirs(sdd.fileName)) {
                            data = prepareSyncData(data, sdd, 7, 1);
                            PhotoSingleDownloadTask serverDownloadTask = new PhotoSingleDownloadTask(data, manager);
                            downloadTasks.add(serverDownloadTask);
                        }
                    } else {
						if(data.localSatus == 1){
	                        data.lasySyncSeq = sdd.ts;
	                        data.url = sdd.url;
	                        data.lastSyncTime = new Date().getTime();
	                        manager.save(data);
						}
                    }
                } else if (sdd.status == 2) {//3.状态变化为逻辑删除则删除本地文件，删除成功后更新其状态
                    // The row is updated only when deleteFile reports success; otherwise it stays
                    // unchanged and the server's deletion is not recorded locally in this run.
                    boolean deleteSuccess = DownloadUtils.deleteFile(data.filePath);
                    if (deleteSuccess) {
                        data.lasySyncSeq = sdd.ts;
                        data.setDeletedFinishStatus();
                        data.lastSyncTime = new Date().getTime();
                        manager.save(data);
                    }
                }
            }
        }
        // Returns null rather than an empty list, so handleServerData can skip starting tasks.
        if (!downloadTasks.isEmpty()) {
            return downloadTasks;
        }
        return null;
    }

    private List<SyncDownData> fetchServerList(){
        SyncToLocalJsonProvider syncToServerProvider = new SyncToLocalJsonProvider(DownloadUtils.getAccountId(),
                DownloadUtils.getUserName(), manager.getSyncKey(), manager.getCreateTime());
        RequestExecutor remoteExecutor = new RequestExecutor(syncToServerProvider);
        remoteExecutor.execute(true);
        List<SyncDownData> serverDataList = null;
        // Every branch sets hasNext: it is true only for status 1 with next == 1. Status -2 also
        // resets the provider, and every branch except status 1 returns null.
        if (syncToServerProvider.syncToLocalResponse != null && syncToServerProvider.syncToLocalResponse.getStatus() == 1) {
            serverDataList = syncToServerProvider.syncToLocalResponse.getData();
            if(syncToServerProvider.syncToLocalResponse.getNext() == 1){
                hasNext = true;
            }else {
                hasNext = false;
            }
        } else if (syncToServerProvider.syncToLocalResponse != null && syncToServerProvider.syncToLocalResponse.getStatus() == -2) {
            manager.reset();
            hasNext = false;
        } else {
            hasNext = false;
        }
        return serverDataList;
    }

    /**
     * 准备好同步数据，对该数据与本地文件、sd卡进行绑定，及对其更新数据库和状态
     */
    public PhotoSyncData prepareSyncData(PhotoSyncData data, SyncDownData sdd, int syncStatus, int localState) {
        if (data == null) {
            data = new PhotoSyncData();
        }
        data.syncId = sdd.picInfoId;
        data.syncContentId = sdd.picContentId;
        data.lasySyncSeq = sdd.ts;
        data.fileSubpath = sdd.fileName;
        data.filePath = DownloadUtils.resolveLocalPath(data.fileSubpath);
        data.url = sdd.url;
        File f = new File(data.filePath);
        data.fileName = f.getName();
        data.syncStatus = syncStatus;
        data.localSatus = localState;
        data.lastSyncTime = new Date().getTime();
        manager.save(data);
        return data;
    }

    @Override
    public Object call() {
        return execute();
    }

}
