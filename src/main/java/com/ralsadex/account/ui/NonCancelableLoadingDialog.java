/*
 * Shows the same translucent loading layout but cannot be cancelled, so the back key and outside
 * touches leave it showing until code dismisses it.
 */
package com.ralsadex.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralsadex.account.china.R;

public class NonCancelableLoadingDialog extends Dialog {
	private TextView tipView;
	
	public NonCancelableLoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_loading);
		setCancelable(false);
		tipView=(TextView) findViewById(R.id.tv_tip);
	}
	
	public void setTip(String tip){
		tipView.setText(tip);
	}
}
