/*
 * Dismiss listener that sets the verify activity's imageCheckDialog field to null, so that field
 * no longer points at the closed dialog.
 */
package com.ralsadex.account.activity.findpwd;

import android.content.DialogInterface;

class ClearDialogRefOnDismissListener implements DialogInterface.OnDismissListener {
	
	final VerifyActivity activity;
	
	ClearDialogRefOnDismissListener(VerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.imageCheckDialog = null;
	}

}
