/*
 * Deletes the image file stored at index 0 of the activity's imagePaths when the bound view is
 * clicked.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class ItemClickIndex0B implements View.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	ItemClickIndex0B(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.deleteImageFile(this.activity.imagePaths.get(0));
	}
}
