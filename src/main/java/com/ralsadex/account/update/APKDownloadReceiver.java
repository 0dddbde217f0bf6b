/*
 * Handles the two broadcasts behind the update notification's tap intents. A finished download is
 * installed from its path extra, and a failed one restarts UpdateService with the resume_download
 * action so it calls startUpgrade again.
 */
package com.ralsadex.account.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.log.Logger;

/**
 * 处理APK下载机制
 */
public class APKDownloadReceiver extends BroadcastReceiver {
    
	
	@Override
	public void onReceive(Context context, Intent intent) {
	        
		String action = intent.getAction();
	        
		if ("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
			
			String path = intent.getStringExtra("path");
			
			// A missing or empty path is logged and dropped, because there is no file to install.
			if (TextUtils.isEmpty(path)){
				Logger.e(getClass().getSimpleName(), "download complete intent has no path param");
				return;
			}
			AppUtils.installApk(context, path);	
		} 
		else if ("com.ralsadex.account.intent.action.DOWNLOAD_FAIL".equals(action)) {
			 // 续传
			Intent activityIntent = new Intent(context, UpdateService.class);
			activityIntent.setAction("com.ralsadex.account.intent.resume_download");
			context.startService(activityIntent);
		}


	}


}
