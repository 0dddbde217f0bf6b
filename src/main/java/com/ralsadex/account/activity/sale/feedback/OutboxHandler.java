/*
 * Handles only code 1201: deletes every entry folder that the outbox manager scans, going one file
 * level deep, and then finishes the activity.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.os.Handler;
import android.os.Message;

import java.io.File;

class OutboxHandler extends Handler {

	final FeedbackOutboxActivity activity;

	OutboxHandler(FeedbackOutboxActivity context) {
		this.activity = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1201:
			/* 删除所有留存文件夹及其中的文件 */
			activity.outboxPathList = activity.outboxManager.scanEntries();
			File current = new File(FeedbackPaths.currentDir);
			for (int i = 0; i < activity.outboxPathList.size(); i++) {
				File entryFile = new File(activity.outboxPathList.get(i));
				File[] files2 = entryFile.listFiles();
				if (files2 != null) {
					for (int k = 0; k < files2.length; k++) {
						File f = new File(entryFile + File.separator
								+ files2[k].getName());
						// File.delete removes only files and empty folders, so a nested subfolder
						// that is not empty keeps its parent from being deleted.
						f.delete();
					}
					entryFile.delete();
				} else {
					entryFile.delete();
				}
				/* 删除的是当前目录时，重置currentDir */
				if (entryFile.getName().trim()
						.equals(current.getName().trim())) {
					// Clearing currentDir makes FeedbackPaths.createCurrentDir build a fresh
					// folder on its next call.
					FeedbackPaths.currentDir = "";
				}
			}
			activity.finish();
			break;
		}
	}

}
