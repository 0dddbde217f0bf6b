/*
 * Turns each UpdateStatus event into changes on AboutActivity. It always dismisses loading first.
 * A checkStatus of 2 sets the badge, 3 is ignored, and any other status clears the upgrading flag.
 * Status 4 also shows a toast, unless the error code is -5 or 3.
 */
package com.ralsadex.account.activity.about;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.update.UpdateStatus;
import com.ralsadex.framework.notification.EventListener;

class UpdateNotifyListener implements EventListener<UpdateStatus> {

	final AboutActivity aboutActivity;

	UpdateNotifyListener(AboutActivity activity) {
		this.aboutActivity = activity;
	}

	@Override
	public void onEvent(UpdateStatus status) {
		UiHelper.dismissLoading();
		if (status.checkStatus == 2) {
			// 根据检查结果设定是否显示新版本标记
			aboutActivity.setNewVersionVisible(status.errorCode == 0);
		} else if (status.checkStatus == 3) {
			// 此状态不做处理
		} else {
			aboutActivity.upgrading = false;
			if (status.checkStatus == 4) {
				if (status.errorCode != -5 && status.errorCode != 3) {
					if (status.errorCode < 0) {
						// 检查发生错误
						UiHelper.showToastResource(aboutActivity, R.string.common_network_error, false);
					} else {
						// 检查没有错误，说明当前已经是最新版本
						UiHelper.showToastResource(aboutActivity, R.string.update_no_need, false);
					}
				}
			}
		}
	}
}
