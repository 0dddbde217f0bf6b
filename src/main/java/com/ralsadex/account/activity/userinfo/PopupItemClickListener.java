/*
 * Handles taps on the popup menu items with a one-second debounce kept in lastClickTime. The
 * outbox_tv item starts the activity's password match and the setting_tv item logs out; each then
 * dismisses the popup.
 */
package com.ralsadex.account.activity.userinfo;

import android.view.View;
import android.widget.PopupWindow;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;

public class PopupItemClickListener implements View.OnClickListener {

	final UserInformationActivity activity;

	long lastClickTime;
	PopupWindow popupWindow;

	public PopupItemClickListener(final UserInformationActivity activity, final PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	public void onClick(final View view) {
		Logger.debug("UserInformationActivity", "onClick");
		final long currentTimeMillis = System.currentTimeMillis();
		// Ignore clicks that follow the previous one within a second
		if (currentTimeMillis - this.lastClickTime >= 1000) {
			// lastClickTime starts at 0, so the first tap passes. Taps at t and t+999 ms run once,
			// and a tap at t+1000 runs again. Any tap that passes, even on an unmatched id,
			// restarts the window.
			this.lastClickTime = currentTimeMillis;
			switch (view.getId()) {
			case R.id.outbox_tv:
				this.activity.startPasswordMatch();
				this.popupWindow.dismiss();
				break;

			case R.id.setting_tv:
				this.activity.logout();
				this.popupWindow.dismiss();
				break;

			default:
				break;
			}
		}
	}
}
