package com.ralsadex.account.activity.storage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

/**
 * The signed-in account's cloud space (action intent.storage, from the sync screen's storage
 * row), fetched with SpaceInfoRequest.
 */
public class StorageActivity extends TitleBaseActivity implements KeyedListener<SpaceEvent> {
	private TextView infoTv;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_storage;
	}

	@Override
	protected void onTitleReady() {
		setBackButtonVisible(true);
		setTitleResId(R.string.storage);
		setTitleIcon((Drawable) null);
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {
		AccountManager2 accountManager = AccountContext.getAccountManager();
		if (accountManager == null || !accountManager.isAuthorized()) {
			finish();
			return;
		}
		infoTv = (TextView) contentView.findViewById(R.id.storage_info_tv);
		NotificationCenter.getInstance().register("getspaceinfo", this);
		SpaceInfoRequest request = new SpaceInfoRequest(accountManager.getAccountInfo().getAccountKey(),
				accountManager.getSession().findTicket(0).getTokenString());
		if (!new RequestRunner(request).execute()) {
			UiHelper.showToastResource(this, R.string.common_network_error, false);
		}
	}

	@Override
	public void onNotify(String key, SpaceEvent event) {
		if (event.errorCode == 0) {
			infoTv.setText(String.format(getString(R.string.account_manage_storage_info),
					InputValidator.formatSize(event.spaceInfo.usedspace),
					InputValidator.formatSize(event.spaceInfo.allsapce)));
		} else if (event.errorCode != -5) {
			UiHelper.showToastResource(this, R.string.common_network_error, false);
		}
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.getInstance().unregister("getspaceinfo", this);
		super.onDestroy();
	}
}
