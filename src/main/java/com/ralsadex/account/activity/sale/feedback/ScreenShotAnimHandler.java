/*
 * Handler that drives ScreenShotAnimView. Message 65537 redraws the view, and 65538 ends the
 * animation by hiding the view, calling the callback and recycling both bitmaps.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 截图动画消息处理
 * 
 *
 */
class ScreenShotAnimHandler extends Handler {
    /**
     * 动画类引用
     */
    final ScreenShotAnimView view;
    
    ScreenShotAnimHandler(ScreenShotAnimView screenshotanimview) {
        view = screenshotanimview;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 65537:
            // Pending 65537 messages on view.handler are removed, so queued requests collapse into
            // this single invalidate.
            view.handler.removeMessages(65537);
            // 重绘
            view.invalidate();
            break;
        case 65538:
            //关闭截图显示消息
            view.handler.removeMessages(65538);
            view.setVisibility(View.GONE);
            if (view.callback != null) {
                view.callback.onAnimEnd();
            }
            
            // 销毁截图位图
            if (view.screenBitmap != null && !view.screenBitmap.isRecycled()) {
                // Bitmaps are recycled and their fields nulled only after the callback has run, so
                // the view must not draw them after 65538.
                view.screenBitmap.recycle();
                view.screenBitmap = null;
            }
            
            if (view.shotBitmap != null && !view.shotBitmap.isRecycled()) {
                view.shotBitmap.recycle();
                view.shotBitmap = null;
            }
            break;
        default:
            break;
        }
    }
}
