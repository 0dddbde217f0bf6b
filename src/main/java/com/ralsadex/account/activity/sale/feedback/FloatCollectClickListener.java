/*
 * Posts 1209 on click, the same collect-info path the collect bubble triggers, which opens
 * CollectFeedBackInfoActivity.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 收集信息图片点击
 * 
 */
class FloatCollectClickListener implements View.OnClickListener {
    final FloatWidgetActivity activity;

    FloatCollectClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(1209);
    }
}
