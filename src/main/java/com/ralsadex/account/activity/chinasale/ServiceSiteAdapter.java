/*
 * Binds a list of HomeStatInfo stations to list rows showing name, formatted phone numbers and
 * address, with two image buttons per row. getView inflates a row only when the ListView offers no
 * recycled view, caching its children in a ServiceSiteViewHolder stored as the row's tag. It then
 * fills the row and attaches fresh navigate and call listeners for that row's station. Both
 * listeners use the adapter's context to open the map or to dial.
 */
package com.ralsadex.account.activity.chinasale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.util.StationDialer;
import com.ralsadex.account.china.R;

import java.util.List;

public class ServiceSiteAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<HomeStatInfo> items;
	protected int selectedIndex = 0;
	/**
	 * Holds the holder of the row bound most recently; every getView call overwrites it, so it
	 * carries nothing between rows.
	 */
	ServiceSiteViewHolder holder;

	public ServiceSiteAdapter(Context context, List<HomeStatInfo> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so it shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so an id names a place in the list, not a particular station.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeStatInfo stationInfo = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_aftersale_service_station, parent, false);
			holder = new ServiceSiteViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.station_name_tv);
			holder.contactView = (TextView) convertView.findViewById(R.id.station_contact_tv);
			holder.addressView = (TextView) convertView.findViewById(R.id.station_address_tv);
			holder.internetButton = (ImageView) convertView.findViewById(R.id.service_internet_ib);
			holder.phoneButton = (ImageView) convertView.findViewById(R.id.service_phone_ib);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set as its tag when it was inflated, so no
			// child-view lookup is repeated.
			holder = (ServiceSiteViewHolder) convertView.getTag();
		}
		holder.nameView.setText(stationInfo.title);
		// 格式化号码显示
		String phones = StationDialer.joinNumbersForDisplay(stationInfo.servicePhone);

		holder.contactView.setText(phones);
		holder.addressView.setText(stationInfo.serviceAddr);
		// New listeners are set on every bind so that a recycled row's buttons act on the station
		// it now shows, not the one it showed before.
		holder.internetButton.setOnClickListener(new SiteNavigateListener(this, stationInfo));
		holder.phoneButton.setOnClickListener(new SiteCallListener(this, stationInfo));
		return convertView;
	}
}
