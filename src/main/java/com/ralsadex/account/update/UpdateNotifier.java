/*
 * Shows update state as one status-bar notification with id 1001, which each UpdateListener
 * callback replaces. One state is finished, and a tap broadcasts DOWNLOAD_COMPLETE with the file
 * path; one is failed, and a tap broadcasts DOWNLOAD_FAIL; one is downloading, with a progress
 * bar. All three build a fresh RemoteViews from upgrade_notification but share one lazily created
 * NotificationCompat.Builder. Settings made in one callback, such as the content intent, therefore
 * stay on the builder for later ones. APKDownloadReceiver handles both broadcasts.
 */
package com.ralsadex.account.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.ralsadex.account.china.R;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.UpdateListener;

public class UpdateNotifier implements UpdateListener {

	/**
	 * Keeps the context for strings and layouts, and caches the NotificationManager that every
	 * callback posts through.
	 */
	public UpdateNotifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/**
	 * 确保builder初始化
	 */
	private void ensureBuilder(){
		// The builder is null until the first callback, so each callback calls this first; the
		// auto-cancel set to false here is switched to true by every callback before it posts.
		if (null == this.builder) {
			this.builder = new NotificationCompat.Builder(this.context);
			builder.setSmallIcon(R.drawable.ic_icon)
			.setContentTitle(this.context.getString(R.string.app_name));
			builder.setAutoCancel(false);
		}
	}

	@Override
	public void onVersionChecked(NewVersionInfo version) {
		ensureBuilder();
                NotificationManager notificationManager = this.notificationManager;
                Notification notif;

                RemoteViews remoteView = null;

                // A new RemoteViews each time, so no view state carries over from the previous
                // notification; the progress bar is hidden in this state.
                remoteView = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
                remoteView.setTextViewText(R.id.title, context.getString(R.string.app_name));
                remoteView.setImageViewResource(R.id.icon, R.drawable.ic_icon);
                String text = context.getString(R.string.downloaded_finish);

                remoteView.setTextViewText(R.id.text, text);
                remoteView.setViewVisibility(R.id.progress,View.GONE);
		
        	     Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE");
     	     // APKDownloadReceiver reads this path extra, taken from fileName, and installs the
     	     // file it names.
     	     intent.putExtra("path", version.fileName);
     	     intent.putExtra("versionCode", version.fileType);
     	     // Request code 0 with FLAG_UPDATE_CURRENT, so a later call with the same action
     	     // reuses the existing PendingIntent and replaces its extras with these.
     	     PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // 通知显示内容
                builder.setTicker(text); // text
                // Auto-cancel removes the notification when it is tapped.
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);//意图
                builder.setContent(remoteView);
                notif = builder.getNotification();
                 
		// Every callback uses id 1001, so this replaces whatever update notification is showing.
		notificationManager.notify(1001, notif);
	}

	@Override
	public void onDownloadResult(NewVersionInfo info,int progress) {
		ensureBuilder();
		NotificationManager nm = this.notificationManager;
		Notification notif;
			
			RemoteViews remoteView = null;

	                remoteView = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
	                remoteView.setTextViewText(R.id.title, context.getString(R.string.app_name));
	                remoteView.setImageViewResource(R.id.icon, R.drawable.ic_icon);
	                String text = context.getString(R.string.update_download_fail);

	                remoteView.setTextViewText(R.id.text, text);
	                remoteView.setViewVisibility(R.id.progress,View.GONE);
			
	                             // Different action from the complete intent, so it gets its own
	                             // PendingIntent; APKDownloadReceiver turns it into a resume
	                             // request to UpdateService.
	                             Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_FAIL");
              intent.putExtra("verion_info", info);
              PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                     // 通知显示内容
                     builder.setTicker(text); // text
                     builder.setAutoCancel(true);
                     builder.setContentIntent(pendingIntent);//意图
                     builder.setContent(remoteView);
                     notif = builder.getNotification();
                      
     		nm.notify(1001, notif);
	}

	@Override
	public void onDownloadProgress(NewVersionInfo info, int progress) {
		ensureBuilder();
		NotificationManager nm = this.notificationManager;
		Notification notif;
		
		RemoteViews remoteView = null;

                remoteView = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
                remoteView.setTextViewText(R.id.title, context.getString(R.string.app_name));
                remoteView.setImageViewResource(R.id.icon, R.drawable.ic_icon);
                String text = context.getString(R.string.notification_downloading);

                remoteView.setTextViewText(R.id.text, text);
                remoteView.setViewVisibility(R.id.progress,View.VISIBLE);
                // A determinate bar out of 100, so progress 45 fills 45 percent of it.
                remoteView.setProgressBar(R.id.progress,100,progress, false);
	
                // 通知显示内容
                builder.setTicker(text); // text
                builder.setAutoCancel(true);
                // No content intent is set here, so the builder keeps the one from the last
                // onVersionChecked or onDownloadResult call, if there was one.
                builder.setContent(remoteView);
                notif = builder.getNotification();
                 
		nm.notify(1001, notif);
	}

	/**
	 * Shared by all callbacks; builder is created by ensureBuilder and reused for this object's
	 * lifetime.
	 */
	Context context;
	private NotificationCompat.Builder builder;
	NotificationManager notificationManager;
}
