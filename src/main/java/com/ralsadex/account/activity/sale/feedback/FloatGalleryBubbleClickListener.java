/*
 * Posts 1208 on click; the handler hides the bubbles and frame, then opens the image browser or
 * shows a toast when there are no images.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * 查看图库
 * 
 */
class FloatGalleryBubbleClickListener implements View.OnClickListener {
    final FloatWidgetActivity activity;

    FloatGalleryBubbleClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(1208);
    }
}
