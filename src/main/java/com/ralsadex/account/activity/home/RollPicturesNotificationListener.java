/*
 * Routes each result delivered under the "RollPictures" key to the controller: error code 0 means
 * success, -5 cancellation, and any other code an error; each of the three paths clears the
 * controller's loading flag.
 */
package com.ralsadex.account.activity.home;

import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;

class RollPicturesNotificationListener implements KeyedListener<ResponseData> {
	final HomeRollPicturesController controller;

	RollPicturesNotificationListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onNotify(String key, ResponseData responseData) {
		if (responseData.errorCode == 0) {
			controller.onRequestSuccess();
		} else if (responseData.errorCode == -5) {
			controller.onRequestCancelled();
		} else {
			controller.onRequestError(responseData);
		}
	}
}
