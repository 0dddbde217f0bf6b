/*
 * Full-screen, translucent, untitled dialog that shows the loading layout with a tip text whose
 * background can be changed. It can be cancelled.
 */
package com.ralsadex.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.account.china.R;

public class LoadingDialog extends Dialog{
	private TextView tipView;
	private RelativeLayout loadingLayout;
	
	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_loading);
		setCancelable(true);
		tipView=(TextView) findViewById(R.id.tv_tip);
		loadingLayout=(RelativeLayout) findViewById(R.id.dialog_loading_rl);
	}
	public void setLoadingBackground(int id){
		loadingLayout.setBackgroundResource(id);
	}
	public void setTip(String tip){
		tipView.setText(tip);
	}
	
	/**
	 * Dismisses instead of the default cancel, so a cancel listener is not told about the back
	 * key.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}
}
