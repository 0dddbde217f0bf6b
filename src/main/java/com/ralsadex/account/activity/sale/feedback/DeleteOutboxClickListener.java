/*
 * Confirmation-dialog listener that calls deleteAllOutbox on FeedbackDeleteOutboxActivity only
 * when which is -1, the value of DialogInterface.BUTTON_POSITIVE; any other button does nothing.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

/**
 * 
 * 信息反馈模块 功能：删除发件箱处理类
 * 
 */
class DeleteOutboxClickListener implements DialogInterface.OnClickListener {
	final FeedbackDeleteOutboxActivity activity;

	DeleteOutboxClickListener(FeedbackDeleteOutboxActivity feedbackDeleteOutboxActivity) {
		this.activity = feedbackDeleteOutboxActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// user selected OK
		if (which == -1) {
			activity.deleteAllOutbox();
		}
	}
}
