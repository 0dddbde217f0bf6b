/*
 * Bound service that answers client apps over Android Messenger IPC: onBind hands out the binder
 * of a Messenger built on ServiceHandler, and onCreate/onDestroy add and remove tokenListener for
 * "SDKSSOToken" notifications. Pending callers are tracked in two maps keyed by app id: messengers
 * holds the reply Messenger and requests holds a Cancellable. Every reply is an Intent sent as the
 * obj of a Message with the caller's what, carrying resultCode -1 on success or -2 on error.
 * Sending a reply removes that app id from both maps, so each registration gets at most one
 * answer.
 */
package com.ralsadex.account.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;

public class AccountMessegerService extends Service {
	HashMap<String, Messenger> messengers;
	private final Messenger messenger;
	HashMap<String, Cancellable> requests;
	private KeyedListener<NotifyResult> tokenListener;

	/**
	 * Maps the failure code to a reply: errorCode 2 becomes error id 2 ("invalid access token!"),
	 * and any other value becomes 32768 with the network message.
	 */
	void reportFailure(int requestCode, int what, String appId,
			int requestPlatform, int errorCode) {
		if (errorCode == 2) {
			this.sendErrorReply(requestCode, what, appId, 2,
					"invalid access token!", new Object[0]);
		} else {
			this.sendErrorReply(requestCode, what, appId, 32768,
					"Network error, cannot connect to server. Please try again later.",
					new Object[0]);
		}

	}

	void sendErrorReply(int requestCode, int what, String appId,
			int errorId, String errorCause, Object... errorArgs) {
		// The cause is used as a format string, so a literal '%' in a message would be read as a
		// format specifier.
		errorCause = String.format(errorCause, errorArgs);

		Intent intent = new Intent();
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("resultCode", -2);
		intent.putExtra("ERROR_CODE", errorId);
		intent.putExtra("ERROR_CAUSE", errorCause);
		// Both map entries are cleared before sending, so a caller with no registered Messenger
		// gets nothing but still loses its pending request.
		requests.remove(appId);
		Messenger replyMessenger = (Messenger) this.messengers.remove(appId);
		if (replyMessenger != null) {
			try {
				replyMessenger.send(Message.obtain(null, what, intent));
			} catch (Exception ex) {

			}

		}
	}

	/**
	 * deliver login result to caller
	 */
	void deliverLoginResult(int what, NotifyResult notifyResult) {
		// The notification must carry requestCode as an Integer and both dates as Longs; a missing
		// extra makes the unboxing throw NullPointerException.
		int requestCode = (Integer) notifyResult.getExtra("requestCode");
		AccountManager2 accountManager = AccountContext.getAccountManager();
		if (accountManager == null) {
			this.sendErrorReply(requestCode, what, notifyResult.appId, 32768,
					"account context not inited!", new Object[0]);
		} else {
			AccountInfo accountInfo = accountManager.getAccountInfo();
			// A missing session or missing AccountInfo both give the same 32768 "login failed!"
			// reply.
			if (accountManager.getSession() == null || accountInfo == null) {
				this.sendErrorReply(requestCode, what, notifyResult.appId,
						32768, "login failed!", new Object[0]);
			} else {
				Intent intent = new Intent();

				// put request code that send by app
				intent.putExtra("requestCode", requestCode);
				// -1 marks success, matching the -2 that sendErrorReply uses for errors.
				intent.putExtra("resultCode", -1);

				// put msg token into result
				String token = (String) notifyResult.getExtra("com.ralsadex.TokenCachingStrategy.Token");
				intent.putExtra("com.ralsadex.TokenCachingStrategy.Token", token);

				long expirationDate = (Long) notifyResult.getExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate");
				long lastRefreshDate = (Long) notifyResult.getExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate");
				intent.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate",expirationDate);
				intent.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate",lastRefreshDate);

				// put user info
				User user = new User(accountInfo.getAccountKey(),
						accountInfo.accountType, accountInfo.email,
						accountInfo.phone, accountInfo.verifyStatus,
						accountInfo.headIconUrl);

				intent.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", true);
				intent.putExtra("com.ralsadex.TokenCachingStrategy.UserAccount",
						user.toString());

				// notify listener result
				this.requests.remove(notifyResult.appId);
				Messenger messenger = (Messenger) this.messengers
						.remove(notifyResult.appId);
				try {
					messenger.send(Message.obtain(null, what, intent));
				} catch (Exception ex) {
				}
			}

		}
	}

	public AccountMessegerService() {
		this.messengers = new HashMap<>();
		// Incoming client messages reach ServiceHandler, which gets this service so it can use the
		// maps and reply methods.
		this.messenger = new Messenger(new ServiceHandler(this));
		this.requests = new HashMap<>();
		this.tokenListener = new ServiceResultListener(this);
	}

	public IBinder onBind(Intent intent) {
		return this.messenger.getBinder();
	}

	public void onCreate() {
		super.onCreate();
		NotificationCenter.getInstance().addListener("SDKSSOToken", this.tokenListener);
	}

	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeListener("SDKSSOToken", this.tokenListener);
	}
}
