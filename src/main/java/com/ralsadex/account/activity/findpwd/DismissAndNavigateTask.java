/*
 * Runnable that hides the progress dialog, opens the activity's outActivity class when one is set,
 * and in every case finishes the verify activity afterwards.
 */
package com.ralsadex.account.activity.findpwd;

import android.content.Intent;

import com.ralsadex.account.ui.helper.UiHelper;

class DismissAndNavigateTask implements Runnable {
	 final VerifyActivity activity;
	 
	 DismissAndNavigateTask(VerifyActivity activity) {
		this.activity = activity;
	 }

	@Override
	public void run() {
		UiHelper.dismissProgressDialog();
		if (activity.outActivity != null) {
			Intent intent = new Intent(activity.getApplicationContext(), activity.outActivity);
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
