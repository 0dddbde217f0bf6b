/*
 * Handles taps on the items of a popup menu shown over ChinaServiceSitesActivity. Either item
 * first dismisses the popup. One item asks the activity to check its location. The other shows a
 * cancelable progress dialog and asks the activity to sync station data, first creating a
 * SaleDataManager if the activity has none.
 */
package com.ralsadex.account.activity.chinasale;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.PopupWindow;

import com.ralsadex.account.activity.sale.homestat.SaleDataManager;
import com.ralsadex.account.china.R;

/**
 * title 弹窗按钮监听
 */
public class ChinaSitesMenuListener implements View.OnClickListener {
	PopupWindow popup;
	final ChinaServiceSitesActivity activity;
	public ChinaSitesMenuListener(ChinaServiceSitesActivity activity, PopupWindow popup) {
		super();
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outbox_tv: {
			popup.dismiss();
			activity.checkLocation();
			break;
		}
		case R.id.setting_tv: {
			popup.dismiss();
			// Created lazily here so that activity.saleManager is non-null before
			// requestStationSync runs.
			if (activity.saleManager == null)
				activity.saleManager = new SaleDataManager(activity);

			// The dialog is stored on the activity rather than kept locally, so it stays reachable
			// after this handler returns; setCancelable lets the back key close it.
			activity.progressDialog = ProgressDialog.show(activity, "", activity.getResources().getText(R.string.common_updating).toString());
			activity.progressDialog.setCancelable(true);
			activity.requestStationSync();
			break;
		}
		default:
			break;
		}
	}
}
