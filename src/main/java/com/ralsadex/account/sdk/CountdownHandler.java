/*
 * Runs the authorization screen's deferred steps on the handler's thread. Message 1 requests a
 * token and message 2 calls dispatchAuthType.
 */
package com.ralsadex.account.sdk;

import android.os.Handler;
import android.os.Message;

import com.ralsadex.account.china.R;

class CountdownHandler extends Handler {
	
	final SDKSSOAuthActivity activity;

	CountdownHandler(SDKSSOAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			// Removing other queued 1 messages first means a delayed auto-authorize message and an
			// immediate one cannot both start a request.
			removeMessages(1);
			boolean fired = activity.requestToken();
			// The text is "continue" either way; the button stays disabled while a request is in
			// flight and is re-enabled if the request did not start.
			if (!fired) {
				activity.authorizeButton.setText(R.string.continue_str);
				activity.authorizeButton.setEnabled(true);
			} else {
				activity.authorizeButton.setEnabled(false);
				activity.authorizeButton.setText(R.string.continue_str);
			}
		} else if (msg.what == 2) {
			removeMessages(2);
			activity.dispatchAuthType();
		}
	}
}
