/*
 * Runnable that hides the shared progress dialog and then finishes the verify activity it was
 * built with.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.account.ui.helper.UiHelper;

class DismissAndFinishTask implements Runnable {

	final VerifyActivity activity;
	
	DismissAndFinishTask(VerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UiHelper.dismissProgressDialog();
		this.activity.finish();
	}
}
