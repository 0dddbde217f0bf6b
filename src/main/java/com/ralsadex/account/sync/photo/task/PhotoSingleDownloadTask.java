/*
 * Downloads the remote file of one PhotoSyncData to its fileSubpath and records the outcome on the
 * row. A null or empty url is treated as already done; otherwise the remote length is fetched and
 * stored in fileSize before DownloadUtils.downloadFile runs. On failure the row goes back to
 * need-download status, and the message posted shows whether free storage was below 1000000 bytes
 * (1) or not (7).
 */
package com.ralsadex.account.sync.photo.task;

import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.base.SyncDataProvider;

import java.util.Date;

public class PhotoSingleDownloadTask extends BaseTask {

	private PhotoSyncData syncData;

	public PhotoSingleDownloadTask(PhotoSyncData syncData, SyncDataProvider<PhotoSyncData> manager) {
		super(manager);
		this.syncData = syncData;
	}

	/**
	 * 具体的任务逻辑
	 */
	public TaskResult execute() {
		TaskResult result = new TaskResult(false);
		// With no url there is nothing to fetch, so the row is marked finished and saved without a
		// download or a message.
		if(syncData.url == null || "".equals(syncData.url)){
			syncData.setDownloadFinishStatus();
			syncData.lastSyncTime = new Date().getTime();
			manager.save(syncData);
			result.success = true;
		}else{
			long fileSize = DownloadUtils.getRemoteFileLength(syncData.url);
			// fileSize is overwritten before the download, so even after a failed download the new
			// remote length is saved with the row below.
			syncData.fileSize = fileSize;
			if(DownloadUtils.downloadFile(syncData.fileSubpath, syncData.url, fileSize)){
				syncData.setDownloadFinishStatus();
				syncData.lastSyncTime = new Date().getTime();
				manager.save(syncData);
				postMessage(5, "PHOTO_SYNC");
				result.success = true;
			}else{
				long availableStorage =DownloadUtils.getAvailableStorage();
				// With 500000 bytes free the provider state is set to 1 before message 1; with
				// 2000000 free only message 7 is posted.
				if(availableStorage < 1000000L){
					manager.setState(1);
					postMessage(1, "PHOTO_SYNC");
				}else{
					postMessage(7, "PHOTO_SYNC");
				}
				syncData.setNeedDownloadStatus();
				manager.save(syncData);
			}
		}
		return result;
	}

	@Override
	public Object call() {
		return execute();
	}

}
