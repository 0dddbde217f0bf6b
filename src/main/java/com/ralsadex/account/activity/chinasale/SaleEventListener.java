/*
 * Turns a station sync result into UI updates by posting codes to the activity's handler. The
 * progress dialog is dismissed first, whatever the result.
 */
package com.ralsadex.account.activity.chinasale;

import com.ralsadex.account.activity.sale.homestat.SaleEvent;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.notification.EventListener;

class SaleEventListener   implements EventListener<SaleEvent>{

	SaleEventListener(ChinaServiceSitesActivity activity)
	{
		this.activity = activity;

	}
	final ChinaServiceSitesActivity activity;

	@Override
	public void onEvent(SaleEvent event) {



		this.activity.progressDialog.dismiss();
		
		// With errorCode 0, status "000" or "201" means no new data (message 7) and "001" means
		// new data; any other status only closes the dialog.
		if(event.errorCode==0)
		{
			if (event.status.equals("000")||event.status.equals("201")) { // no new
				// versions
				this.activity.handler.sendEmptyMessage(7);
			} else if (event.status.equals("001")) { // new versions
				// New data: the version is stored and the stations are reloaded and regrouped.
				// Message 5 then rebuilds the province names and shows a toast, and message 1
				// redraws the list.
				this.activity.updateTimestamp = event.version;
				// saveStationsToFile must run before loadStations, or the old data is read.
				this.activity.saleManager.saveStationsToFile();
				this.activity.stationList =this.activity. saleManager
						.loadStations();
				this.activity.updateStations(this.activity.stationList);
				this.activity.handler.sendEmptyMessage(5);
				this.activity.refreshRegionLabels();
				this.activity.handler.sendEmptyMessage(1);
			}
		}else{// error
			// errorCode -5 shows the network-error toast directly; every other error goes through
			// message 6.
			if(event.errorCode==-5)
			{
				UiHelper.showToastResource(this.activity, R.string.common_network_error, false);
			}else {
				this.activity.handler.sendEmptyMessage(6);
			}
		}
	}
}
