/*
 * Asks the server to release the account's sync lock through ReleaseLockProvider. When the request
 * succeeds and the response status is 1, it resets the provider through manager.reset, posts
 * message 0 on PHOTO_SYNC and returns success; any other outcome returns failure. execute uses no
 * executor, so PhotoDownloadTask can run it inline with a null one.
 */
package com.ralsadex.account.sync.photo.task;

import com.ralsadex.account.sync.task.GroupTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.protocol.ReleaseLockProvider;
import com.ralsadex.account.sync.photo.protocol.struct.ReleaseLockResponse;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.framework.log.Logger;

import java.util.concurrent.ExecutorService;

public class PhotoRemoveTask extends GroupTask<PhotoSyncData> {

	public PhotoRemoveTask(ExecutorService executor, SyncDataProvider<PhotoSyncData> manager) {
		super(executor, manager);
	}

	public TaskResult execute() {
		TaskResult result = new TaskResult(false);
		ReleaseLockProvider mReleaseLockProvider = new ReleaseLockProvider(DownloadUtils.getAccountId(), DownloadUtils.getUserName());
		RequestExecutor executor = new RequestExecutor(mReleaseLockProvider);
		// A null response after a successful request is treated as a failed release, but nothing
		// is logged.
		if (executor.execute(true)) {
			ReleaseLockResponse mReleaseResponse = mReleaseLockProvider.getResponse();
			if (mReleaseResponse != null) {
				if (mReleaseResponse.status == 1) {
					manager.reset();
					result.success = true;
					postMessage(0, "PHOTO_SYNC");
				} else {
					Logger.info("ReleaseLockTask", "Release lock failed!");
				}
			}
		}
		return result;
	}

	@Override
	public Object call() {

		return execute();
	}

}
