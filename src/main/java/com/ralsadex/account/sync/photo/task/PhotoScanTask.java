/*
 * Walks every configured path depth-first, gathering image files into scannedFiles keyed by
 * absolute path, then reconciles the rows from manager.getFailed() against the disk. The path of
 * each such row is removed from scannedFiles, so createSyncData does not create those files again.
 * Rows are re-marked new, refreshed or marked deleted depending on whether the file exists, its
 * content hash and their status fields. Finally, rows from getUnsynced that need a download get a
 * PhotoSingleDownloadTask. checkOldTasks must run after scanning and before createSyncData.
 */
package com.ralsadex.account.sync.photo.task;

import android.text.TextUtils;

import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.GroupTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.base.utils.Md5Utils;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Description: 扫描本地同步目录文件
 * 1. 扫描本地同步目录下的文件，将文件插入本地数据库
 * 2. 检查尚未完成的同步任务
 * 3. 为需要下载的同步数据创建下载任务 调用PhotoSingleDownloadTask
 */
public class PhotoScanTask extends GroupTask<PhotoSyncData> {

    /**
     * Keys are File.getAbsolutePath values; checkOldTasks removes entries using the same form, so
     * both places must build keys the same way.
     */
    private Map<String, File> scannedFiles = new HashMap<String, File>();
    public final List<String> paths;
    FileFilter imageFilter = new ImageFileFilter(PhotoScanTask.this);
    FileFilter directoryFilter = new DirectoryFilter(PhotoScanTask.this);

    public PhotoScanTask(ExecutorService executor, List<String> paths, SyncDataProvider<PhotoSyncData> manager) {
        super(executor, manager);
        this.paths = paths;
    }

    private void markNew(PhotoSyncData data) {
        data.setNewStatus();
        manager.save(data);
    }

    /**
     * Lists only the direct children; recursion into subfolders is done by collectDirectories. A
     * null listFiles result, such as for an unreadable folder, adds nothing.
     */
    private void collectImages(File directory) {
        if (directory.isDirectory()) {

            File[] files = directory.listFiles(imageFilter);
            if (files == null) {
                return;
            }

            for (File file : files) {
                addFile(file);
				Logger.debug("SCANTASK","%s",file.getAbsolutePath());
            }
        }
    }

    /**
     * A null or empty hash counts as changed, so a file that cannot be hashed is re-marked new
     * rather than kept.
     */
    private boolean isContentChanged(File file, PhotoSyncData data) {
        String md5 = Md5Utils.computeMd5(file);
        return TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(data.syncContentId);
    }

    private void markDeleted(PhotoSyncData data) {
        data.setDeleteStatus();
        manager.save(data);
    }

    private void addFile(File file) {
        scannedFiles.put(file.getAbsolutePath(), file);
    }

    /**
     * Recurses into visible subdirectories first and then collects this folder's own images, so
     * deeper files are added before their parents' files.
     */
    private void collectDirectories(File directory) {

        if (directory.isDirectory()) {
            File[] dirs = directory.listFiles(directoryFilter);

            if (dirs != null) {
                for (File d : dirs) {
                    collectDirectories(d);
                }
            }
            collectImages(directory);
        }
    }

    /**
     * Every file still in scannedFiles becomes a new row; an empty map still reaches saveAll, with
     * an empty list.
     */
    private void createSyncData() {
        Set<String> scanKeys = scannedFiles.keySet();
        List<PhotoSyncData> datas = new ArrayList<PhotoSyncData>(scanKeys.size());
        for (String ss : scanKeys) {
            PhotoSyncData data = new PhotoSyncData(scannedFiles.get(ss));
            data.setRelativePath(paths);
            data.init();
            datas.add(data);
            Logger.debug("ScanPhotoTask",
                    "createSyncData: filePath = %s, fileName = %s, fileSize = %s, lastModifyTime = %s, imageWidth = %s, imageHight = %s, fileSubpath = %s",
                    data.filePath, data.fileName, data.fileSize + "", data.lastModifyTime + "",
                    data.imageWidth + "", data.imageHight + "", data.fileSubpath);
        }
        manager.saveAll(datas);
    }
	/**
	 * 扫描本地文件
	 */
    private void scanLocalFiles() {
        // Each path is walked separately; a path that is not a directory adds nothing.
        for (String dcimPath : paths) {
            collectDirectories(new File(dcimPath));
        }
    }

	/**
	 * 扫描本地数据库
	 * 跟据原来的syncStatus localSatus来决定，是添加还是修改状态
	 */
    private void checkOldTasks() {
        List<PhotoSyncData> unfinishedTasks = manager.getFailed();
        for (PhotoSyncData data : unfinishedTasks) {
            File file = new File(data.filePath);
            // Removed whether or not the file still exists, so createSyncData never re-creates a
            // path that one of these rows already tracks.
            scannedFiles.remove(file.getAbsolutePath());
            if (file.exists()) {
                //1.需要下载的数据尚未下载完成，只记录日志
                if (file.length() < data.fileSize
                        && data.localSatus == 1
                        && data.syncStatus == 7) {
                    Logger.debug("ScanPhotoTask", "change unfinish task to need download,fileName = %s, file.lengt = %s, data.fileSize = %s", data.fileName, file.length() + "", data.fileSize + "");
                } else {
                    //2.文件内容发生变化，则设置其状态为新增
                    if (isContentChanged(file, data)) {
                        // markNew already saves; the row is saved again after init so the
                        // refreshed fields are stored too.
                        markNew(data);
                        data.init();
                        manager.save(data);
                    } else if (data.localSatus == 0
                            && data.syncStatus == 4) {
                        data.setRelativePath(paths);
                        data.setNewStatus();
                        data.init();
                        manager.save(data);
                    } else if (data.localSatus == 1 && data.syncStatus == 1) {
                        data.setRelativePath(paths);
                        data.init();
                        manager.save(data);
                    }
                }
            } else if (data.localSatus != 0 && data.syncStatus != 7) {
                //3.本地文件已不存在，设置其状态为需删除
                markDeleted(data);
            }
        }
    }

	/**
	 * 下载数据
	 */
    private void startDownloads() {
        List<PhotoSyncData> datas = manager.getUnsynced();
        List<BaseTask<PhotoSyncData>> dlTasks = new ArrayList<BaseTask<PhotoSyncData>>();
        for (PhotoSyncData data : datas) {
            // Only rows reporting isNeedDownlaodData get a task; rows that need an upload are
            // passed over here.
            if (data.isNeedDownlaodData()) {
                PhotoSingleDownloadTask task = new PhotoSingleDownloadTask(data, manager);
                dlTasks.add(task);
            }else if(data.isNeedUploadData()){
            }
        }
        // The tasks start asynchronously; execute waits for them with waitForTasks.
        startTasks(dlTasks);
    }

    /**
     * 这里是一个扫描本地文件的主要逻辑，主要分为两部分：
     * 其一为扫描本地文件夹目录下的文件；
     * 其二为扫描在本地数据库与扫盘文件中比对后依照各种情况对数据的状态进行更改；
     */
    public TaskResult execute() {

        Logger.debug("BaseFatherTask", "starting getLocalFileList");
        postMessage(0, "PHOTO_SYNC");
        //1.扫描本地目录的整个文件遍历
        scanLocalFiles();
        Logger.debug("BaseFatherTask", "starting checkOldTask");
        //2.检查未完成的任务,  并且重新设置状态
        checkOldTasks();
        //3.创建同步数据
        Logger.debug("BaseFatherTask", "starting createSyncData");
        createSyncData();
        Logger.debug("BaseFatherTask", "starting getLocalFileList");
        //同步下载数据
        startDownloads();

        Logger.debug("BaseFatherTask", "starting doUnfinishTask");
        waitForTasks();
        // The collected result is not returned: execute returns success even when a download task
        // failed.
        collectResult();
        return new TaskResult(true);
    }

    @Override
    public Object call() {
        return execute();
    }

}
