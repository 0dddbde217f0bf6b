package com.ralsadex.account.activity.sale.feedback;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views cached as the row's tag, so recycled rows skip the lookups.
 */
class OutboxItemViewHolder {

    /** The list item icon */
    ImageView image;

    /** The problem description */
    TextView problemView;

    /** The report date */
    TextView dateView ;

    /** The send result */
    TextView resultView;

}
