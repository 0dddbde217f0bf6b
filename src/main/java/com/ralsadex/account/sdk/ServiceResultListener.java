/*
 * Forwards token results to the messenger service, using reply kind 32769. Success goes to
 * deliverLoginResult, and failure goes to reportFailure with the result's requestCode and appId.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.framework.notification.KeyedListener;

class ServiceResultListener implements KeyedListener<NotifyResult> {
	
	final AccountMessegerService service;

	ServiceResultListener(AccountMessegerService svc) {
		this.service = svc;
	}
	
	@Override
	public void onNotify(String key, NotifyResult result) {
		// only AuthSSOTokenProvider's results carry a requestCode: the others are not this service's
		if (result.getExtra("requestCode") == null) {
			return;
		}
		int resultCode = result.resultCode;
		if (resultCode == 0) {
			service.deliverLoginResult(32769, result);
		} else {
			// The requestCode extra must be an Integer, since it is cast and unboxed here.
			int requestCode = (Integer) result.getExtra("requestCode");
			service.reportFailure(requestCode, 32769, result.appId, 0, resultCode);
		}
	}

}
