/*
 * Applies the province chosen in the province dialog and redraws the list.
 */
package com.ralsadex.account.activity.chinasale;

import android.content.DialogInterface;

class ProvinceSelectListener    implements DialogInterface.OnClickListener {

	ProvinceSelectListener(ChinaServiceSitesActivity activity)
	{
		this.activity = activity;
	}
	final ChinaServiceSitesActivity activity;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		this.activity.selectedProvince = this.activity.provinceNames[which];
		// The city is cleared because it belonged to the old province; with a null city, message 1
		// lists the stations of every city in the new province.
		this.activity.selectedCity = null;
        this.activity.refreshRegionLabels();
        
        this.activity.handler.sendEmptyMessage(1);
	}
}
