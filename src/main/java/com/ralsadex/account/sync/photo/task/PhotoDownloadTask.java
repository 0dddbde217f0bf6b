/*
 * Requests the account's sync lock from the server through RequestLockProvider. When the server
 * reports status -2, it runs a PhotoRemoveTask inline to ask for the lock to be released, and
 * still returns failure.
 */
package com.ralsadex.account.sync.photo.task;

import com.ralsadex.account.sync.task.GroupTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.protocol.RequestLockProvider;
import com.ralsadex.account.sync.photo.protocol.struct.RequestLockResponse;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.framework.log.Logger;

import java.util.concurrent.ExecutorService;

public class PhotoDownloadTask extends GroupTask<PhotoSyncData> {

	public PhotoDownloadTask(ExecutorService executor,SyncDataProvider<PhotoSyncData> manager) {
		super(executor, manager);
	}

	/**
	 * 锁
	 */
	public TaskResult execute() {
		// Requests the sync lock for this account. Only status 1 gives success, and in that case
		// the returned lock is saved with manager.saveSyncLock.
		TaskResult result = new TaskResult(false);
		RequestLockProvider mProvider = new RequestLockProvider(DownloadUtils.getAccountId(), DownloadUtils.getUserName());
		// Need a RequestExecutor handle request
		RequestExecutor requestExecutor = new RequestExecutor(mProvider);
		// A false return from the executor skips the response entirely and leaves result false.
		if (requestExecutor.execute(true)) {
			// while success then apply request
			RequestLockResponse mRequestResponse = mProvider.getResponse();
			if (mRequestResponse !=null && mRequestResponse.data != null) {
				if (mRequestResponse.data.status == 1) {
					Logger.info("RequestLockTask", "Request lock success!");
					manager.saveSyncLock(mRequestResponse.data.lock);
					result.success = true;
				} else if (mRequestResponse.data.status == -2) {
					Logger.info("RequestLockTask", "Request lock failed, lock is being used!");
					// Runs on the current thread with a null executor, so this call blocks until
					// the release request finishes; the release result is ignored and this task
					// still fails.
					new PhotoRemoveTask(null,manager).execute();
				} else {
					Logger.info("RequestLockTask", "Request lock failed!");
				}
			} else {
				Logger.debug("RequestLockTask", "RequestLockResponse is null");
			}
		}
		return result;
	}

	@Override
	public Object call() {
		return execute();
	}

}
