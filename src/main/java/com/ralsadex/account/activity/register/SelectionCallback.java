package com.ralsadex.account.activity.register;

/**
 * 描述：选择回调接口<br>
 */
public interface SelectionCallback {

    /** 选择回调 */
    void onItemSelected(int position);

    /** 刷新 */
    void onAdapterRefresh(SelectItemAdapter adapter);
}
