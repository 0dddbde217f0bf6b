/*
 * Click listener that posts 1209 to the float activity's handler, which hides the bubbles and
 * opens CollectFeedBackInfoActivity with fromScreenShot set.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 收集信息按钮点击事件
 * 
 */
class FloatCollectBubbleClickListener implements View.OnClickListener {

    final FloatWidgetActivity activity;
    
    FloatCollectBubbleClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    @Override
    public void onClick(View view) {
        activity.handler.sendEmptyMessage(1209);
    }

}
