/*
 * Adapts a list of strings to rows inflated from item_select_dialog, with one string per row.
 * Recycled row views are reused through the ItemViewHolder kept as their tag. setItems swaps the
 * list without notifying, so callers must call notifyDataSetChanged afterwards, as
 * CyclingSelectorListener does.
 */
package com.ralsadex.account.activity.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.account.china.R;

import java.util.List;

/**
 * 类描述：显示idList的List的字符串adapter<br>
 */
public class SelectItemAdapter extends BaseAdapter {
    /**
     * Shared across rows. inflateItemView points it at the row just prepared and getView uses it
     * immediately, so the two steps must stay together with no other row in between.
     */
    private ItemViewHolder holder;
    Context context;
    List<String> items;

    public SelectItemAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    private View inflateItemView(View convertView, int position)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_dialog, null);
            holder = new ItemViewHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.left_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView still assume a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateItemView(convertView, position);
        holder.itemText.setText(items.get(position));
        return view;
    }
}
