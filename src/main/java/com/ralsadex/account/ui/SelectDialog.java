/*
 * Cancelable dialog that lists string items under a title and divider. setItems stores the array
 * and listener and feeds the adapter, whose rows read the array back from this dialog. A tap
 * reports the row's position to the listener, with this dialog as the DialogInterface.
 */
package com.ralsadex.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.account.china.R;

import java.util.Arrays;

public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Read by the adapter by position, so it must stay the same array that setItems gave the
	 * adapter.
	 */
	String[] items;
	private DialogInterface.OnClickListener itemClickListener;
	private Context context;
	private TextView titleView;
	private View dividerView;
	private BaseListAdapter<String> adapter=new SelectDialogAdapter(this);
	
	public SelectDialog(Context context) {
		super(context,R.style.AlertDialogTheme);
		setContentView(R.layout.dialog_select);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		this.context=context;
		listView=(ListView) findViewById(R.id.select_dialog_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		titleView=(TextView) findViewById(R.id.title_dialog_tv);
		dividerView=findViewById(R.id.line_below_title_view);
	}
	
	public void hideTitle(){
		titleView.setVisibility(View.GONE);
	}
	
	public void setDividerColor(int color){
		dividerView.setBackgroundColor(color);
	}
	
	/**
	 * Writes to the layout's own title view, not the window title.
	 */
	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	public void setTitleText(String titleText){
		titleView.setText(titleText);
	}
	
	public void setItems(String[] items, DialogInterface.OnClickListener listener) {
		this.items=items;
		this.itemClickListener=listener;
		adapter.setData(Arrays.asList(items));
		adapter.notifyDataSetChanged();
	}
	
	public void hideDivider(){
		dividerView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog stays open after a tap; closing it is up to the listener. With no listener,
		// taps do nothing.
		if(itemClickListener!=null){
			itemClickListener.onClick(this, position);
		}
	}

}
