/*
 * Applies the city picked in the city dialog to the activity and redraws the station list.
 */
package com.ralsadex.account.activity.chinasale;

import android.content.DialogInterface;

class CitySelectListener implements DialogInterface.OnClickListener {

	CitySelectListener(ChinaServiceSitesActivity activity)
	{
		this.activity = activity;
	}
	
	final ChinaServiceSitesActivity activity;
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which indexes the cityNames array the dialog was built from; message 1 then rebuilds the
		// list for this city.
		this.activity.selectedCity = this.activity.cityNames[which];
        this.activity.refreshRegionLabels();
        
        this.activity.handler.sendEmptyMessage(1);

	}
        

}
