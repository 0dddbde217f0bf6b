/*
 * Shows the activity's shared menuPopup as a drop-down anchored below the more_ib view, with zero
 * x and y offset, on each click.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

import com.ralsadex.account.china.R;

class MoreMenuShowListener implements View.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	MoreMenuShowListener(CollectFeedBackInfoActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(View view) {
		this.activity.menuPopup.showAsDropDown(
				this.activity.findViewById(R.id.more_ib), 0, 0);
	}
}
