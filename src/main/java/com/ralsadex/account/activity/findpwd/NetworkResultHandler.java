/*
 * Handles a single answer to a captcha-image URL fetch for VerifyActivity. It unregisters itself,
 * clears the fetching flag, and then opens the image-code dialog, retries the fetch, or shows an
 * error.
 */
package com.ralsadex.account.activity.findpwd;

import android.text.TextUtils;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

// 验证码图片url结果
class NetworkResultHandler implements EventListener<SafeImageUrlResult> {
	final VerifyActivity activity;

	NetworkResultHandler(VerifyActivity act) {
		this.activity = act;
	}

	@Override
	public void onEvent(SafeImageUrlResult result) {
		SafeImageUrlResult urlResult = result;
		NotificationCenter.getInstance().unregister(SafeImageUrlResult.class, this);
		activity.fetchingImageUrl = false;
		if (urlResult.errorCode == 0) {
			String url = urlResult.url;
			String key = urlResult.key;
			// The dialog needs both the key and the URL; if either is empty, nothing is shown.
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
				activity.showImageCodeDialog(key, url);
			}
		} else if (urlResult.errorCode != -5) {
			String url = urlResult.url;
			// A failure with no URL while the network is available triggers another fetch. When
			// offline, or when a URL came back, the error code is shown as a toast instead.
			if (TextUtils.isEmpty(url) && NetworkHelper.getInstance().isNetworkAvailable()) {
				activity.fetchImageUrl();
			} else {
				activity.showErrorToast(urlResult.errorCode);
			}
		}
	}
}
