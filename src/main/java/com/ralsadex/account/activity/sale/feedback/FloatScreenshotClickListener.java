/*
 * Posts 1210 on click; the handler acts only while isReady is set, checks storage and then
 * continues the capture through 1203.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 截图浮窗点击事件 这里进行截图
 * 
 */
class FloatScreenshotClickListener implements View.OnClickListener {
    final FloatWidgetActivity activity;

    FloatScreenshotClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(1210);
    }
}
