/*
 * Click listener that posts 1208, the same gallery message the gallery bubble sends, to the float
 * activity's handler.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

/**
 * Gallery图片点击
 * 
 */
class FloatGalleryClickListener implements View.OnClickListener {
    final FloatWidgetActivity activity;
    
    FloatGalleryClickListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }
    
    @Override
    public void onClick(View v) {
        activity.handler.sendEmptyMessage(1208);
    }
}
