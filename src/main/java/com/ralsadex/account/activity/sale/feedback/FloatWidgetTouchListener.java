/*
 * Touch listener that drags the float widget vertically. DOWN records the touch offset inside the
 * view. MOVE and UP set layoutParams.y to the raw screen y minus that offset, with x pinned to 0.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.MotionEvent;
import android.view.View;

/**
 * 悬浮窗触摸事件
 * 
 */
class FloatWidgetTouchListener implements View.OnTouchListener {
    final FloatWidgetActivity activity;
    // 手指触摸到屏幕时 手指当前的坐标y
    private float downY;
    // 手指从屏幕触摸点移动到当前位置时 手指当前的坐标y
    private float rawY;

    FloatWidgetTouchListener(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    // 移动到当前位置
    void moveFloatWidget() {
        // 横坐标固定为0
        activity.layoutParams.x = 0;
        // Example: a raw y of 425 gives rawY 400 after the 25 offset; with downY 40 the widget's
        // top moves to y 360.
        activity.layoutParams.y = (int) (rawY - downY);
        activity.floatWidget.updateLayout(activity.layoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 触摸点距离屏幕顶部距离
        rawY = event.getRawY() - 25;
        // 手指事件类型
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            moveFloatWidget();
            downY = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            moveFloatWidget();
            activity.floatWidget.onDrag();
            break;
        case MotionEvent.ACTION_DOWN:
            // 获取当前触摸到屏幕的坐标y
            downY = event.getY();
            break;
        default:
            break;
        }
        return true;
    }
}
