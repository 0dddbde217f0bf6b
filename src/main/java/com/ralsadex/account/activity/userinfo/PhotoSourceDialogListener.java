/*
 * Closes the photo-source dialog and starts the chosen flow: item 0 picks an image from the
 * gallery, item 1 takes a photo, and any other index only closes the dialog.
 */
package com.ralsadex.account.activity.userinfo;

import android.content.DialogInterface;

class PhotoSourceDialogListener implements DialogInterface.OnClickListener {

	final UserInformationActivity activity;

	PhotoSourceDialogListener(final UserInformationActivity activity) {
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int item) {
		dialog.dismiss();
		if (item == 0) {
			this.activity.pickImageFromGallery();
		} else if (item == 1) {
			this.activity.takePhoto();
		}
	}
}
