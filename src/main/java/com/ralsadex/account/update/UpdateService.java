/*
 * Resumes an upgrade when started with the resume_download action, and stops itself when an
 * UpdateStatus event with checkStatus 1 arrives. The listener is registered in onCreate and
 * unregistered in onDestroy, so events reach it only while the service exists.
 */
package com.ralsadex.account.update;

import android.content.Intent;

import com.ralsadex.account.base.BaseService;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.base.update.UpdateStatus;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

public class UpdateService extends BaseService {
	
	@Override
	public void onCreate() {
		super.onCreate();
		NotificationCenter.getInstance().register(UpdateStatus.class, this.statusListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().unregister(UpdateStatus.class, this.statusListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if( intent != null && "com.ralsadex.account.intent.resume_download".equals(intent.getAction()) ) {
			UpdateManager.getInstance().startUpgrade(2);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Built when the instance is created, before onCreate registers it.
	 */
	private EventListener<UpdateStatus> statusListener = new UpdateServiceStopper(this);

}
