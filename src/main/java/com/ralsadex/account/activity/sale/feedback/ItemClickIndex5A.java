/*
 * Deletes the image file stored at index 5 of the activity's imagePaths when the bound view is
 * clicked.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class ItemClickIndex5A implements View.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	ItemClickIndex5A(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.deleteImageFile(this.activity.imagePaths.get(5));
	}
}
