package com.ralsadex.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralsadex.account.china.R;

/**
 * The dialog behind ConfirmDialogHelper: the AlertController fills dialog_alert_custom when the
 * dialog is first created.
 */
public class CustomAlertDialog extends Dialog {
	final AlertController controller;

	CustomAlertDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		controller = new AlertController(getContext(), this, getWindow());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.installContent();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		controller.setTitle(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return controller.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}
}
