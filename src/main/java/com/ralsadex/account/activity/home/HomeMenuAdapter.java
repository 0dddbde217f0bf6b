/*
 * Adapter for the home feature grid. It takes its titles from one of two string arrays according
 * to the Picc flag, then sets each tile's icon and red dot. It stores a MenuItemTag holding the
 * tile position on the icon button, which HomeActivity's dispatch tables read. The position order
 * in the icon switches must match those tables: nine entries with Picc at 1, eight without.
 * updateMenuItems swaps the array; the caller then notifies the adapter.
 */
package com.ralsadex.account.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.PreferenceStore;
import com.ralsadex.materialdesign.views.ButtonFloat;

public class HomeMenuAdapter extends BaseAdapter {

    public static final String TAG = HomeMenuAdapter.class.getSimpleName();

    /**
     * While null, getCount reports 0.
     */
    String[] menuItems = null;
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the Picc-icon flag from AppUtils.isPiccIconShow or from updateMenuItems, not a sign-in
     * state; it picks the array and the icon switch.
     */
    boolean loggedIn;

    View.OnClickListener clickListener;

    public HomeMenuAdapter(Context mContext,
                           View.OnClickListener clickListener) {
        super();
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        loggedIn = AppUtils.isPiccIconShow(mContext);
        menuItems = loggedIn ? mContext.getResources().getStringArray(
                R.array.home_menu_array) : mContext.getResources()
                .getStringArray(R.array.home_menu_array_delpicc);
        this.clickListener = clickListener;
    }

    /**
     * Icon layout for the nine-tile array. Only position 1 can show the red dot, and only until
     * "already_goto_picc" is stored by HomeActivity.dispatchMenuItem.
     */
    private void setIconsLoggedIn(int position, MenuViewHolder holder) {
        switch (position) {
            case 0:// 保卡激活
                holder.iconButton.setBackgroundResource(R.drawable.ic_baoka);
                break;
            case 1:// 无忧宝
                holder.iconButton.setBackgroundResource(R.drawable.ic_wuyou);

                boolean isGoToPicc = PreferenceStore
                        .getBoolean(
                                context,
                                "already_goto_picc", false);
                holder.pointView.setVisibility(isGoToPicc ? View.INVISIBLE
                        : View.VISIBLE);
                break;
            case 2:// 用户中心
                holder.iconButton.setBackgroundResource(R.drawable.ic_zhanghu);
                break;
            case 3:// 数据同步
                holder.iconButton.setBackgroundResource(R.drawable.ic_tongbu);
                break;
            case 4:// 产品机型
                holder.iconButton.setBackgroundResource(R.drawable.ic_product);
                break;
            case 5:/*论坛互动*/
                holder.iconButton.setBackgroundResource(R.drawable.ic_bbs);
                break;
            case 6:// 应用市场
                holder.iconButton
                        .setBackgroundResource(R.drawable.ic_shoping);
                break;
            case 7:// 售后服务
                holder.iconButton
                        .setBackgroundResource(R.drawable.ic_shouhou);
                break;
            case 8:// 用户反馈
                holder.iconButton.setBackgroundResource(R.drawable.ic_fankui);
                break;
        }
    }

    /**
     * Icon layout for the eight-tile array, with every entry after position 0 shifted down by one
     * from setIconsLoggedIn; the dot is never shown.
     */
    private void setIconsNotLoggedIn(int position, MenuViewHolder holder) {
        switch (position) {
            case 0:// 保卡激活
                holder.iconButton.setBackgroundResource(R.drawable.ic_baoka);
                break;
            case 1:// 用户中心
                holder.iconButton.setBackgroundResource(R.drawable.ic_zhanghu);
                // 无忧宝有小红点提醒
                holder.pointView.setVisibility(View.INVISIBLE);
                break;
            case 2:// 数据同步
                holder.iconButton.setBackgroundResource(R.drawable.ic_tongbu);
                break;
            case 3:// 产品机型
                holder.iconButton.setBackgroundResource(R.drawable.ic_product);
                break;
            case 4:/*论坛互动*/
                holder.iconButton.setBackgroundResource(R.drawable.ic_bbs);
                break;
            case 5:// 应用市场
                holder.iconButton
                        .setBackgroundResource(R.drawable.ic_shoping);
                break;
            case 6:// 售后服务
                holder.iconButton
                        .setBackgroundResource(R.drawable.ic_shouhou);
                break;
            case 7:// 用户反馈
                holder.iconButton.setBackgroundResource(R.drawable.ic_fankui);
                break;
        }
    }

    /**
     * Changes only the data; the caller must call notifyDataSetChanged, as
     * PiccNotificationListener does on both adapters.
     */
    public void updateMenuItems(boolean loggedIn, Context context) {
        menuItems = loggedIn ? context.getResources().getStringArray(
                R.array.home_menu_array) : context.getResources()
                .getStringArray(R.array.home_menu_array_delpicc);
        this.loggedIn = loggedIn;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The MenuItemTag is made when a view is inflated. A reused convertView keeps its tag, whose
     * position is set again with the title and icon for the new position.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            holder = new MenuViewHolder();
            // New cells are inflated without a parent; the grid attaches them.
            convertView = inflater.inflate(R.layout.item_home_menu, null);

            holder.iconButton = (ButtonFloat) convertView
                    .findViewById(R.id.munu_icon);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.munu_text);
            holder.pointView = convertView.findViewById(R.id.sync_has_new_v);
            Logger.log(TAG, "pointView is " + holder.pointView);

            // The tag object is created only when a cell is inflated; recycled cells reuse it.
            MenuItemTag tags = new MenuItemTag();
            tags.position = position;
            tags.pointView = holder.pointView;
            holder.iconButton.setTag(tags);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        ((MenuItemTag) holder.iconButton.getTag()).position = position;
        // A recycled cell may have shown another tile, so title, icon, dot and tag position are
        // all reset on each bind.
        holder.titleText.setText(menuItems[position]);
        // Hidden by default so a recycled Picc cell does not carry its dot to another tile; only
        // the Picc case can show it again.
        holder.pointView.setVisibility(View.INVISIBLE);

        if (loggedIn) {
            setIconsLoggedIn(position, holder);
        } else {
            setIconsNotLoggedIn(position, holder);
        }

        // Every tile shares one listener, which tells tiles apart by the MenuItemTag on the
        // button.
        holder.iconButton.setOnClickListener(clickListener);

        return convertView;
    }

}
