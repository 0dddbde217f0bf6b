package com.ralsadex.account.sync.photo.task;

import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.protocol.UploadPicProvider;
import com.ralsadex.account.sync.base.SyncDataProvider;

import java.io.File;
import java.util.Date;

/**
 * Uploads the file of one record the server asked for. A failed upload leaves the record ready
 * for upload, so the next round sends it again.
 */
public class PhotoSingleUploadTask extends BaseTask {

	private PhotoSyncData syncData;

	public PhotoSingleUploadTask(PhotoSyncData syncData, SyncDataProvider<PhotoSyncData> manager) {
		super(manager);
		this.syncData = syncData;
	}

	public TaskResult execute() {
		TaskResult result = new TaskResult(false);
		File file = new File(syncData.filePath);
		if (!file.exists()) {
			return result;
		}
		UploadPicProvider provider = new UploadPicProvider(DownloadUtils.getAccountId(), DownloadUtils.getUserName(),
				manager.getSyncKey(), syncData.syncId, syncData.syncContentId, syncData.fileSubpath, file);
		Long ts = provider.execute();
		if (ts != null) {
			syncData.setUploadFinsihStatus();
			if (ts > 0) {
				syncData.lasySyncSeq = ts;
			}
			syncData.lastSyncTime = new Date().getTime();
			manager.save(syncData);
			postMessage(6, "PHOTO_SYNC");
			result.success = true;
		}
		return result;
	}

	@Override
	public Object call() {
		return execute();
	}
}
