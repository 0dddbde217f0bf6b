/*
 * Dialog button listener for the image browser that queues code 4 on activity.handler only when
 * screenHelper.isNonChinaRegion() returns false, whichever button was pressed.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

/**
 * 信息反馈模块 功能：图片浏览——对话框按钮点击处理
 * 
 */
class ImageRetryClickListener implements DialogInterface.OnClickListener {
	final FeedbackBrowerActivity activity;

	ImageRetryClickListener(FeedbackBrowerActivity feedbackBrowerActivity) {
		this.activity = feedbackBrowerActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (!activity.screenHelper.isNonChinaRegion()) {
			activity.handler.sendEmptyMessage(4);
		}
	}
}
