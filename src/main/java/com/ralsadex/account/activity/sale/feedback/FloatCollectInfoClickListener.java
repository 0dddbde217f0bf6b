/*
 * Posts 1211 on click; the handler clears screenshotshow, opens CollectFeedBackInfoActivity
 * without fromScreenShot and hides the float widget.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 进入收集信息点击事件
 * 
 */
class FloatCollectInfoClickListener implements View.OnClickListener {
    final FloatWidgetActivity activity;

    FloatCollectInfoClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(1211);
    }
}
