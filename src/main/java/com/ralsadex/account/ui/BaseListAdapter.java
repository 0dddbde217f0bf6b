package com.ralsadex.account.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list of items; subclasses give the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private List<T> data = new ArrayList<T>();

	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
