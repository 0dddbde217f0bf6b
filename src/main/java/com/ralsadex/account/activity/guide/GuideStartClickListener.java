/*
 * Start-button handler on the last guide page: it opens HomeActivity and finishes the guide, so
 * the guide is not left behind home in the task.
 */
package com.ralsadex.account.activity.guide;

import android.content.Intent;
import android.view.View;

import com.ralsadex.account.activity.home.HomeActivity;

class GuideStartClickListener implements View.OnClickListener {
	final GuideActivity activity;

	GuideStartClickListener(GuideActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.activity, HomeActivity.class);
		this.activity.startActivity(intent);
		this.activity.finish();
	}
}
