/*
 * Runs the station page's UI work by message code on the activity's thread. Code 0 loads cached
 * data and sets the default selection, 1 rebuilds the list from the selection, 5 refreshes
 * province names after an update, 6 and 7 report sync failure or no update, and 8 shows the GPS
 * tip. Message 0 must come first: it creates the SaleDataManager that 1 and 5 use, and it posts 1
 * itself.
 */
package com.ralsadex.account.activity.chinasale;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.homestat.SaleDataManager;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SitesMessageHandler extends Handler {

	SitesMessageHandler(ChinaServiceSitesActivity activity)
	{
		this.activity = activity;
	}
	final   ChinaServiceSitesActivity activity;



	@Override
	public void handleMessage(Message msg) {

		int what = msg.what;
		Set<String> provinceNameSet;

		switch (what)
		{
			// The manager is created here rather than in initContent, so saleManager is null until
			// this first message runs. A stored version replaces the default updateTimestamp only
			// when it is non-empty.
			case 0:
				this.activity.saleManager = new SaleDataManager(this.activity);
				this.activity.stationList = this.activity.saleManager.loadStations();
				String   timestamp = this.activity.saleManager.loadStationJson();
				if(!TextUtils.isEmpty(timestamp))
				{
					this.activity.updateTimestamp = timestamp;
				}

				this.activity.provinceSet = this.activity.saleManager.provincesOf(this.activity.stationList);
				this.activity.cityNameSet = this.activity.saleManager.provincesOf(this.activity.stationList);
				this.activity.provinceNames = this.activity.cityNameSet.toArray(new String[0]);

				Collator collator = Collator.getInstance(Locale.CHINA);
				// Sorted with a Chinese collator; ProvinceSelectListener indexes this same array.
				Arrays.sort(this.activity.provinceNames,collator);

				// The same literal becomes both province and city, so the first list shows that
				// city's stations. This also runs after every configuration change, which resets
				// the user's choice.
				this.activity.selectedProvince = this.activity.selectedCity = "北京市";
				this.activity.refreshRegionLabels();
				this.activity.handler.sendEmptyMessage(1);
				break;
			case 1:
				this.activity.updateStations(this.activity.stationList);
				// Nothing is drawn while stationMap is null, that is, until some non-empty station
				// list has been grouped.
				if(this.activity.stationMap==null)
				{
					break;
				}

				if(this.activity.selectedProvince!=null)
				{
					Map<String,List<HomeStatInfo>>   cityStationMap = this.activity.stationMap.get(this.activity.selectedProvince);
					if(cityStationMap!=null)
					{
						List<HomeStatInfo> list = null;
						// A null city merges every city's list in the province; for example,
						// cities with 3 and 2 stations give a 5-row list. A province missing from
						// the map leaves the current adapter in place.
						if(this.activity.selectedCity==null)
						{
							list  = new ArrayList<HomeStatInfo>();
							Iterator<List<HomeStatInfo>>    iterator = cityStationMap.values().iterator();
							while(iterator.hasNext())
							{
								List<HomeStatInfo>  tmpList = iterator.next();
								for(HomeStatInfo    statInfo:tmpList)
								{
									list.add(statInfo);
								}
							}
						}else{
							list = cityStationMap.get(this.activity.selectedCity);
						}

						ServiceSiteAdapter adapter = new ServiceSiteAdapter(this.activity,list);

						this.activity.stationListView.setAdapter(adapter);

					}
				}
				break;
			case 5:
				// Province names are rebuilt from the reloaded stations; selectedProvince is left
				// as it was even if it no longer appears.
				provinceNameSet = this.activity.saleManager.provincesOf(this.activity.stationList);
				this.activity.provinceNames = provinceNameSet.toArray(new String[0]);

				Collator collator2 = Collator.getInstance(Locale.CHINA);
				Arrays.sort(this.activity.provinceNames,collator2);

				if(this.activity.progressDialog!=null&&this.activity.progressDialog.isShowing())
				{
					this.activity.progressDialog.dismiss();
				}

				// Result toasts use the application context and are skipped while the activity is
				// finishing.
				if(!this.activity.isFinishing())
				{
					UiHelper.showToastResource(this.activity.getApplicationContext(), R.string.station_update_to_the_newest, false);
				}
				break;
			case 6:
				if(this.activity.progressDialog!=null&&this.activity.progressDialog.isShowing())
				{
					this.activity.progressDialog.dismiss();
				}
				if(!this.activity.isFinishing())
				{
					UiHelper.showToastResource(this.activity.getApplicationContext(), R.string.error_sale_failure, false);
				}
				break;
			case 7:
				if(this.activity.progressDialog!=null&&this.activity.progressDialog.isShowing())
				{
					this.activity.progressDialog.dismiss();
				}

				if(!this.activity.isFinishing())
				{
					UiHelper.showToastResource(this.activity.getApplicationContext(), R.string.station_no_available_update, false);
				}
				break;
			case 8:
				this.activity.showGpsTip();
				break;

		}
	}
}
