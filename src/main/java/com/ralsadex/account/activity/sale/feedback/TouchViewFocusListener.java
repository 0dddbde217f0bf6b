/*
 * Keeps the soft keyboard and undo button in step with the text input's focus, checking
 * textInput.isFocused() rather than the view and flag passed in.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 信息反馈模块 功能：触摸页面焦点处理
 * 
 */
class TouchViewFocusListener implements View.OnFocusChangeListener {
	final TouchView view;
	private final InputMethodManager inputMethodManager;

	TouchViewFocusListener(TouchView touchView, InputMethodManager inputMethodManager) {
		this.view = touchView;
		this.inputMethodManager = inputMethodManager;
	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		/* 输入框有焦点时软键盘的显示 */
		if (view.activity.textInput.isFocused()) {
			view.activity.undoButton.setVisibility(View.GONE);
			// toggleSoftInput flips the keyboard's state, so it shows the keyboard only if the
			// keyboard is currently hidden.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					view.activity.textInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			view.activity.undoButton.setVisibility(View.VISIBLE);
		}
	}
}
