/*
 * Shows a list of strings in a dialog built from dialog_get_id and forwards the user's actions to
 * a SelectionCallback. Row taps go through ItemClickListener, which dismisses the dialog and
 * reports the position. The switch button passes the adapter to onAdapterRefresh, so the callback
 * can swap in another list, as CyclingSelectorListener does.
 */
package com.ralsadex.account.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralsadex.account.china.R;

import java.util.List;

/**
 * 类描述：选择Id弹出框<br>
 */
public class IdSelectDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Created in onCreate and null until then. The switch button hands this adapter to the
     * callback.
     */
    SelectItemAdapter adapter = null;
    SelectionCallback callback = null;//选择回调
    Context context;
    private List<String> items;


    public IdSelectDialog(Context context, List<String> itemsTemp, SelectionCallback callbackTemp) {
        super(context);
        this.context = context;
        this.callback = callbackTemp;
        items = itemsTemp;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switchid:
                if (callback != null) {
                    callback.onAdapterRefresh(adapter);
                }



                break;
        }
    }
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_id);
        ListView listView = (ListView) findViewById(R.id.listview);
        //设置ListView中显示的数据
        adapter = new SelectItemAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
        findViewById(R.id.switchid).setOnClickListener(this);
        // 显示六条条目
        if (items.size() > 6) {
            View lastView = adapter.getView(0, null, listView);
            lastView.measure(0, 0);
            // With more than six items, the list height is capped at six rows. The first row is
            // measured unconstrained and the divider height is added, so a 40px row and a 1px
            // divider give 246px. This assumes every row is as tall as the first. With six or
            // fewer items, the layout's own height stays.
            int totalHeight = (lastView.getMeasuredHeight() + listView.getDividerHeight()) * 6;
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = totalHeight;
        }

    }


}
