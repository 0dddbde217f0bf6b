/*
 * Turns the VersionChecker call into a blocking prompt. compareVersion posts the version to a
 * handler on the main looper and waits; that handler shows a confirm dialog. The click listener
 * records 3 for update or 1 for later, and the dismiss listener wakes the waiting thread. With no
 * current Activity, the result is signalled at once and 1 is returned.
 */
package com.ralsadex.account.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.VersionChecker;

public class UpdatePrompt implements VersionChecker {

	Context context;
	// 1: later, 3: now
	int userChoice = 1;
	private volatile boolean resultReady;
	Handler handler;

	public UpdatePrompt(Context ctx) {
		this.context = ctx;
		this.handler = new UpdatePromptHandler(this, Looper.getMainLooper());
	}

	/**
	 * Waits on this object's monitor, checking again every 100 ms or when signalResult notifies;
	 * an interrupt ends the wait early with whatever choice is set.
	 */
	private synchronized void waitForResult() {
		while (!this.resultReady) {
			try {
				wait(100);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	// called from main thread
	final synchronized void signalResult() {
		resultReady = true;
		notify();
	}

	private boolean dismissed;

	// called from main thread
	final void showPrompt(final NewVersionInfo ver) {
		// 先看看是否有Activity显示
		Context activity = BaseActivity.getCurrentActivity();
		if (null == activity) {
			// 如果当前没有活动的Activity，那么什么也做不了
			signalResult();
		} else if (dismissed) {
			// 不能在正在关闭时重新显示
		} else {
			DialogInterface.OnClickListener listener = new UpdatePromptClickListener(this);
			String message = "";
			// versionCode 1 gets fixed tips and a dialog that cannot be cancelled; otherwise notes
			// and versionName, such as Fixes and 12.5, become Fixes(12.5M) inside update_warn_tip.
			if(ver.versionCode == 1){
				message = activity.getString(R.string.update_notification_tips);
			}else{
			StringBuilder sb = new StringBuilder("");
				sb.append(ver.releaseNotes).append("(").append(ver.versionName).append("M)");
				message = String.format(activity.getString(R.string.update_warn_tip), sb.toString());
			}
			
			Dialog dialog = ConfirmDialogHelper.showConfirmDialog(
					activity,
					R.string.update_notification_title,
					0,   // iconId
					message,
					R.string.update,
					R.string.try_later,
					listener
			);
			if(ver.versionCode == 1){
				dialog.setCancelable(false);
			}else{
				dialog.setCancelable(true);
			}
			if (!dismissed) {
				dialog.setOnDismissListener(new UpdatePromptDismissListener(this));
				promptDialog = dialog;
			} else {
				// 已关闭则不再显示对话框
				dialog.dismiss();
			}
		}
	}

	Dialog promptDialog;

	@Override
	public int compareVersion(NewVersionInfo newVer) {
		// Must not run on the main thread: it blocks until showPrompt, queued on that thread,
		// leads to signalResult. State is reset first so an earlier prompt's answer is not reused.
		dismissed = false;
		resultReady = false;
		userChoice = 1;
		Message msg = handler.obtainMessage(1, newVer);
		handler.sendMessage(msg);
		waitForResult();
		return userChoice;
	}
}
