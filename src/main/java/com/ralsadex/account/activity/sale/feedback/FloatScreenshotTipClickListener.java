/*
 * Sends the same 1210 screenshot message as FloatScreenshotClickListener, so a tap on the tip
 * behaves like a tap on the button.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 截图浮窗点击事件
 * 
 */
class FloatScreenshotTipClickListener implements View.OnClickListener {
    final FloatWidgetActivity activity;

    FloatScreenshotTipClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(1210);
    }
}
