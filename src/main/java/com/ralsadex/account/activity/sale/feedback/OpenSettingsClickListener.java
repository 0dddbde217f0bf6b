/*
 * Opens FeedbackSettingActivity from the feedback screen, then dismisses the activity's menuPopup
 * so the shared menu does not stay showing.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	OpenSettingsClickListener(CollectFeedBackInfoActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this.activity,
				FeedbackSettingActivity.class);
		this.activity.startActivity(intent);
		this.activity.menuPopup.dismiss();
	}
}
