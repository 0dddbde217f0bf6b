/*
 * Sets activity.privacyAccepted to 1 when the clause checkbox is checked and 0 otherwise, reading
 * clauseCheckBox itself rather than the isChecked argument passed in.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.widget.CompoundButton;

/**
 * 
 * 信息反馈模块 功能：不再提示时保存文件标识
 * 
 */
class ClauseCheckListener implements CompoundButton.OnCheckedChangeListener {
	final FeedbackClauseActivity activity;

	ClauseCheckListener(FeedbackClauseActivity feedbackClauseActivity) {
		this.activity = feedbackClauseActivity;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (activity.clauseCheckBox.isChecked()) {
			/* 选择不再弹出此条款 */
			activity.privacyAccepted = 1;
		} else {
			/* 选择弹出此条款 */
			activity.privacyAccepted = 0;
		}

	}
}
