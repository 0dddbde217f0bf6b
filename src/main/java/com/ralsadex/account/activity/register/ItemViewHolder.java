/*
 * Caches a list row's text view and is stored as the row view's tag.
 */
package com.ralsadex.account.activity.register;

import android.widget.TextView;

/**
 * 类描述：显示idcode的item 控件<br>
 */
class ItemViewHolder {
    TextView itemText = null;
}
