/*
 * Serves the account messenger service's incoming messages; only what 32769, an SDK login request,
 * is handled, and others go to the Handler default. A request drops any earlier request and reply
 * Messenger stored for the same appId, then starts a token request. Only a started request is
 * stored with msg.replyTo under that appId, for the later reply or cancellation. Failures are
 * answered at once with error 32768.
 */
package com.ralsadex.account.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.sdk.provider.AuthSSOTokenProvider;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.session.AccountManager2;

class ServiceHandler extends Handler {
	
	final AccountMessegerService service;

	ServiceHandler(AccountMessegerService svc) {
		this.service = svc;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// SDK login request
			case 32769: {
				// msg.obj must be an Intent carrying requestCode (0 if absent), APP_ID and
				// PACKAGE_NAME.
				Intent data = (Intent) msg.obj;
				int requestCode = data.getIntExtra("requestCode", 0);
				String appId = data.getStringExtra("APP_ID");
				String packageName = data.getStringExtra("PACKAGE_NAME");
				// Cancelling first means a repeated request from the same app replaces the older
				// one instead of running beside it.
				Cancellable old = service.requests.remove(appId);
				if (old != null) {
					old.cancel();
				}
				service.messengers.remove(appId);
				AccountManager2 sessionManager = AccountContext.getAccountManager();
				if (sessionManager == null) {
					service.sendErrorReply(requestCode, 32769, appId, 32768, "account context not inited!");
					break;
				}
				AuthSSOTokenProvider request = new AuthSSOTokenProvider(sessionManager, appId, packageName, requestCode);
				RequestRunner runner = new RequestRunner(request);
				boolean fired = runner.execute();
				if (!fired) {
					service.sendErrorReply(requestCode, 32769, appId, 32768, "Network error, cannot connect to server. Please try again later.");
					break;
				}
				// Reached only when execute started the request, so a failed one leaves no stale
				// entry for its appId.
				service.requests.put(appId, request);
				service.messengers.put(appId, msg.replyTo);
				break;
			}
			default: {
				super.handleMessage(msg);
			}
		}
	}
}
