/*
 * Counterpart of ImageRetryClickListener: queues code 4 on activity.handler only when
 * screenHelper.isNonChinaRegion() returns true, whichever button was pressed.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

/**
 * 信息反馈模块 功能：图片浏览——对话框按钮点击处理
 * 
 */
class ImageSaveClickListener implements DialogInterface.OnClickListener {
	final FeedbackBrowerActivity activity;

	ImageSaveClickListener(FeedbackBrowerActivity feedbackBrowerActivity) {
		this.activity = feedbackBrowerActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (activity.screenHelper.isNonChinaRegion()) {
			activity.handler.sendEmptyMessage(4);
		}
	}
}
