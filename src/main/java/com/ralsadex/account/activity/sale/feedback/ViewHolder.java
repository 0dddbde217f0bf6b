/*
 * Holds one delete-list row's child views, stored as the row's tag, so OutboxDeleteAdapter.getView
 * skips repeated findViewById calls.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 信息反馈模块 功能：删除发件箱列表项的ViewHolder
 * 
 */
class ViewHolder {

	ImageView thumbnail; // 缩略图
	TextView resultText; // 表示发送成功/失败的文本
	TextView problemText;
	TextView dateText;
	CheckBox checkBox;
}
