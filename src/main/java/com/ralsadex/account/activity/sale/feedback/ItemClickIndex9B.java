/*
 * Deletes the image file stored at index 9 of the activity's imagePaths when the bound view is
 * clicked.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class ItemClickIndex9B implements View.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	ItemClickIndex9B(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.deleteImageFile(this.activity.imagePaths.get(9));
	}
}
