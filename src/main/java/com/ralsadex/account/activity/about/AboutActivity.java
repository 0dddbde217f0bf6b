/*
 * Shows the About screen: the version name with a zero-padded code, a description, and a row that
 * starts an upgrade check. The new-version badge is refreshed from UpdateManager on each resume.
 * It is set again whenever an UpdateStatus event reaches UpdateNotifyListener, which is registered
 * in initContent and unregistered in onDestroy. The upgrading flag is set here when an upgrade
 * starts and cleared by that listener once a final status arrives.
 */
package com.ralsadex.account.activity.about;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.base.update.UpdateStatus;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

public class AboutActivity extends TitleBaseActivity implements View.OnClickListener {

	/**
	 * Set when startUpgrade returns 0 and reset by UpdateNotifyListener, which is why it is
	 * package-visible.
	 */
	boolean upgrading;

	/**
	 * Found in initContent; inflateContent and setNewVersionVisible both use it, so they must not
	 * run before initContent.
	 */
	View newVersionView;

	/************************************************************************************************
	 * 通过监听升级消息，设定是否存在新版本
	 ************************************************************************************************/
	private EventListener<UpdateStatus> updateListener = new UpdateNotifyListener(this);

	/************************************************************************************************
	 * init content method
	 ************************************************************************************************/
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View container) {
		// For example, version name 2.1 and code 37 give "2.1(0037)", because %04d pads the code
		// to at least four digits.
		String version = String.format("%s(%04d)", AppUtils.getVersionName(getApplicationContext()), AppUtils.getVersionCode(getApplicationContext()));
		TextView tvVersion = (TextView) container.findViewById(R.id.about_version_tv);
		tvVersion.setText(version);
		TextView descroption = (TextView) container.findViewById(R.id.about_description_tv);
		descroption.setText(getString(R.string.guide_sync_anywhere_anytime));
		View checkLayout = container.findViewById(R.id.about_check_version_rl);
		checkLayout.setOnClickListener(this);
		newVersionView = container.findViewById(R.id.about_has_new_v);
		// Registered against the UpdateStatus class, so every posted status reaches
		// updateListener; the matching unregister is in onDestroy.
		NotificationCenter.getInstance().register(UpdateStatus.class, updateListener);
	}

	/**
	 * Called by UpdateNotifyListener with the outcome of a finished check.
	 */
	void setNewVersionVisible(boolean visible) {
		if (visible) {
			newVersionView.setVisibility(View.VISIBLE);
		} else {
			newVersionView.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	protected void onTitleReady() {
		setTitleResId(R.string.about);
		setTitleIcon((Drawable) null);
		setBackButtonVisible(true);
	}

	/************************************************************************************************
	 * on click method
	 ************************************************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_check_version_rl:
				checkForUpdate();
				break;
		}
	}

	/************************************************************************************************
	 * onDestroy() and other
	 ************************************************************************************************/
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the notification center from calling into
		// this activity after it is gone.
		NotificationCenter.getInstance().unregister(UpdateStatus.class, updateListener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge on every resume, e.g. after returning from another screen, from the
		// manager's current state.
		inflateContent();
	}

	private void inflateContent() {
		if (UpdateManager.getInstance().hasNewerVersion()) {
			newVersionView.setVisibility(View.VISIBLE);
		} else {
			newVersionView.setVisibility(View.GONE);
		}
	}

	/************************************************************************************************
	 * handle method
	 ************************************************************************************************/
	private void checkForUpdate() {
		if (upgrading) {
			Logger.error("AboutActivity", "already upgrading...");
		}
		// Without a network no upgrade is requested: any loading indicator is dismissed and a
		// network error toast is shown.
		if (!NetworkHelper.getInstance().isNetworkAvailable()) {
			UiHelper.dismissLoading();
			UiHelper.showToastResource(this, R.string.common_network_error, false);
		} else {
			// Return code 0 sets upgrading and shows loading until a status event dismisses it, -6
			// shows a network error and 4 shows the downloading toast. Any other code shows
			// nothing.
			int result = UpdateManager.getInstance().startUpgrade(1);
			if (result == 0) {
				upgrading = true;
				UiHelper.showDefaultLoading(this);
			} else if (result == -6) {
				UiHelper.showToastResource(this, R.string.common_network_error, false);
			} else if (result == 4) {
				UiHelper.showToastResource(this, R.string.notification_downloading, false);
			}
		}
	}
}
