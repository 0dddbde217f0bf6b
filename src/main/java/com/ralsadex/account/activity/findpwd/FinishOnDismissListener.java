/*
 * Dismiss listener that finishes the verify activity whenever its dialog is dismissed, whether by
 * a button, the back key or code.
 */
package com.ralsadex.account.activity.findpwd;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

	final VerifyActivity activity;
	
	FinishOnDismissListener(VerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.finish();
	}
	
}
