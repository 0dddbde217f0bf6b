/*
 * Splash screen that decides where the app starts. On the first launch in a process, it waits two
 * seconds and runs NetworkPermissionCheck, which ends in inflateContent. That method clears the
 * static firstLaunch flag, opens the guide the first time ever (tracked by "show_guide_times") or
 * home otherwise, and finishes. Later launches in the same process skip the delay.
 */
package com.ralsadex.account.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

/**
 * Welcome页面
 */
public class WelcomeActivity extends TitleBaseActivity {
	
	/**
	 * This is static, so it lasts as long as the process; only inflateContent clears it.
	 */
	private static boolean firstLaunch = true;

	private final Handler mHandler = new Handler();

	private Runnable mNetworkCheck;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {
		hideTitleBar();
		if (!firstLaunch) {
			// If other activities already exist in this task, this duplicate just closes;
			// otherwise it goes straight home.
			int taskSize = getActivityCountInTask(getTaskId());
			if (taskSize > 1) {
				Logger.e("WelcomeActivity", "repeat launch welcome");
				finish();
			} else {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			mNetworkCheck = new NetworkPermissionCheck(this);
			mHandler.postDelayed(mNetworkCheck, 2000);
		}
	}

	public void inflateContent() {
		firstLaunch = false;
		int showGuideTimes = UserCenterPrefs.getIntOrZero(this,
				"show_guide_times");
		// A value of 0 means the guide has never been shown. It is set to 1 before the guide
		// starts, so the guide appears only once.
		if (showGuideTimes == 0) {
			UserCenterPrefs.putInt(this, "show_guide_times", 1);
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back keeps the splash from being closed during the delay or the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending delayed check so it cannot run after this activity is destroyed.
		if (mNetworkCheck != null) {
			mHandler.removeCallbacks(mNetworkCheck);
		}
		super.onDestroy();
	}

}
