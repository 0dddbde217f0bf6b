/*
 * Handles keys while text is being added: Enter ends input, Back queues code 0 and sets mode 6,
 * and Delete refocuses the input.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.KeyEvent;
import android.view.View;

/**
 * 信息反馈模块 功能：触摸页面按键处理
 * 
 */
class TouchViewKeyListener implements View.OnKeyListener {
	final TouchView view;

	TouchViewKeyListener(TouchView touchView) {
		this.view = touchView;
	}

	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {


		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			/* 在加文字状态下点击回车键 */
			view.finishTextInput();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* 在加文字状态下点击返回键 */
			view.activity.handler
					.sendEmptyMessage(0);
			// Mode 6 matches none of modes 1 to 4, so code 0 takes its last branch.
			view.activity.mode = 6;

		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			/* 在加文字状态下点击删除键 */
			view.activity.textInput.requestFocus();
		}
		return false;
	}
}
