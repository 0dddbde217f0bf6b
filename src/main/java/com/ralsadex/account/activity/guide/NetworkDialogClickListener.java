/*
 * Handles the two buttons of the allow-network dialog raised by NetworkPermissionCheck; other
 * button values do nothing.
 */
package com.ralsadex.account.activity.guide;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralsadex.base.utils.UserCenterPrefs;

/**
 * 处理是否允许联网的对话框按钮，允许时发送广播
 */
class NetworkDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final NetworkPermissionCheck permissionCheck;

	NetworkDialogClickListener(NetworkPermissionCheck obj) {
		this.permissionCheck = obj;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		switch (arg1) {
		case DialogInterface.BUTTON_NEGATIVE:
			// Refusing stores false and closes the welcome screen.
			UserCenterPrefs.putBoolean(this.permissionCheck.activity, "allow_network",
					false);
			this.permissionCheck.activity.finish();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// Allowing broadcasts the network-allowed action and then continues to the guide or
			// home through inflateContent. It does not write the preference itself, so in this
			// flow a stored true comes from the check listener.
			Intent intent = new Intent("com.ralsadex.account.networkallow");
			this.permissionCheck.activity.sendBroadcast(intent);
			this.permissionCheck.activity.inflateContent();
			break;
		}
	}
}
