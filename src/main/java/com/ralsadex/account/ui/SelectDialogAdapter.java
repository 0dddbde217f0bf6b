/*
 * Builds each row of the select dialog as a text view showing the dialog's item at that position.
 * It reuses a recycled row when one is offered and inflates a new one otherwise.
 */
package com.ralsadex.account.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.account.china.R;

class SelectDialogAdapter extends BaseListAdapter<String>{

	final SelectDialog selectDialog;
	
	SelectDialogAdapter(SelectDialog selectDialog) {
		this.selectDialog=selectDialog;
	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(selectDialog.getContext()).inflate(R.layout.item_select_dialog, null);
			}
			TextView leftTv=(TextView) convertView.findViewById(R.id.left_item_tv);
			leftTv.setText(selectDialog.items[position]);
			return convertView;
		}
	
}
