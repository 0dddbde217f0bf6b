/*
 * Message handler for the floating screenshot widget, driven by the what codes that its click
 * listeners and its own cases post. A screenshot runs as a chain. First, 1210 hides the widget and
 * checks storage. Next, 1203 starts log collection and binds the screenshot service unless the
 * image count is full. Last, the service connection posts 1207 to play the capture animation.
 * Codes 1208, 1209 and 1211 open the gallery or the collect-info screen, and 1201 and 1202 handle
 * the full case. Several cases write UserCenterPrefs flags such as savebubble, paintbubble and
 * screenshotshow, and case 1210 reads some of them back.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;

/**
 * 消息处理类
 * 
 */
class FloatWidgetHandler extends Handler {
    /**
     * 浮窗界面引用
     */
    final FloatWidgetActivity activity;

    FloatWidgetHandler(FloatWidgetActivity floatwidgetactivity) {
        activity = floatwidgetactivity;
    }

    // 接收消息
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1203:
            // Holding activity.lock keeps this step exclusive with any other code synchronised on
            // the same object.
            synchronized (activity.lock) {
                try {
                    // 收集日志文件
                    LogCollectThread collectThread = new LogCollectThread(activity.getApplicationContext());
                    // 开始收集日志
                    collectThread.start();
                    // The log thread is already running when this count is taken. When pending
                    // plus sending images equals exactly 18, such as 10 and 8, 1201 is posted
                    // instead of a screenshot; a count such as 10 and 7 goes on to bind the
                    // service.
                    if (activity.logPathHelper.countPendingImages() + activity.logPathHelper.countSendingImages() == 18) {
                        // 文件已满
                        activity.handler.sendEmptyMessage(1201);
                    } else {
                        // 未满
                        Thread.sleep(118);
                        // The 118 ms sleep blocks this handler's thread before binding; the
                        // capture itself happens later in
                        // ScreenshotServiceConnection.onServiceConnected.
                        activity.bindScreenshotService();
                    }
                } catch (Exception e) {
                    // Any failure, including an InterruptedException from the sleep, is logged and
                    // ends this screenshot attempt.
                    Logger.error(e);
                }
            }
            break;
        // Reached from 1203 when the image count is full; it opens the browser before the toast
        // and also hides the float widget.
        case 1201:
            // 查看图片
            UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotshow", 0);
            Intent intent2 = new Intent(activity.getApplicationContext(), FeedbackBrowerActivity.class);
            activity.startActivity(intent2);
            //提示，图片已满
            UiHelper.showToastResource(activity.getApplicationContext(), R.string.sns_feedback_full_prompt, false);
            activity.floatWidget.setVisibility(View.GONE);
            break;
        case 1208:
            // Setting both flags to 1 makes case 1210 hide the save and paint bubbles on later
            // screenshots.
            UserCenterPrefs.putInt(activity.getApplicationContext(), "savebubble", 1);
            UserCenterPrefs.putInt(activity.getApplicationContext(), "paintbubble", 1);
            activity.saveBubble.setVisibility(View.GONE);
            activity.paintBubble.setVisibility(View.GONE);
            activity.floatFrame.setVisibility(View.GONE);
            // 查看图片
            UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotshow", 0);
            // With no pending images only the toast is shown and the widget stays visible, though
            // the frame and bubbles are already hidden.
            if (activity.logPathHelper.countPendingImages() != 0) {
                Intent intent = new Intent(activity.getApplicationContext(), FeedbackBrowerActivity.class);
                // galleryposition is the last pending index, so with 5 pending images the browser
                // opens at position 4.
                if(activity.logPathHelper.countPendingImages() != 0){
                    intent.putExtra("galleryposition", activity.logPathHelper.countPendingImages()-1);
                }
                activity.startActivity(intent);
                activity.floatWidget.setVisibility(View.GONE);
                
            } else {
                // 图库没有图片时提示
                UiHelper.showToastResource(activity
                        .getApplicationContext(), R.string.sns_feedback_float_no_image, false);
            }
            break;
        // Posted 100 ms after ScreenshotServiceConnection saves a capture, so
        // activity.screenshotBytes holds the image to animate.
        case 1207:
            Resources r = activity.getResources();
            // 截图动画截取的左边界距离
            int animTargetleft = r.getDimensionPixelSize(R.dimen.anim_target_left);
            // 截图动画截取的宽度
            int animTargetwidth = r.getDimensionPixelSize(R.dimen.anim_target_width);
            // 截图动画截取的高度
            int animTargetheight = r.getDimensionPixelSize(R.dimen.anim_target_height);
            // 气泡高度
            int animTargetBubbleheight = r.getDimensionPixelSize(R.dimen.anim_bubble_height);
            // phoneWidth and phoneHeight are pixel dimension resources; the screen must match both
            // to take the first branch.
            int phoneWidth = r.getDimensionPixelSize(R.dimen.rio_phone_width);
            int phoneHeight = r.getDimensionPixelSize(R.dimen.rio_phone_height);
            int phoneWidth1 = r.getDimensionPixelSize(R.dimen.land_animtargetwidth);
            int phoneHeight1 = r.getDimensionPixelSize(R.dimen.land_animtargetheight);
            //屏幕的宽度
            int width = activity.screenWidth;
            // 屏幕的高度
            int height = activity.screenHeight;
            // When floatFrame is visible, the start y is clampNonNegative(layoutParams.y) plus the bubble
            // height. Otherwise it is the raw layoutParams.y. The land_ sizes are used only on the
            // phoneWidth x phoneHeight screen in landscape.
            if (width == phoneWidth && height == phoneHeight) {
                //气泡是否显示
                if (activity.floatFrame.getVisibility() == View.VISIBLE) {
                    if(activity.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
                        activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                                activity.sender.clampNonNegative(activity.layoutParams.y)
                                        + animTargetBubbleheight, phoneWidth1, phoneHeight1, activity.sender
                                        .decodeScaledBitmap(activity.screenshotBytes, phoneWidth), activity);
                    }else{
                        activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                                activity.sender.clampNonNegative(activity.layoutParams.y)
                                        + animTargetBubbleheight, animTargetwidth, animTargetheight, activity.sender
                                        .decodeScaledBitmap(activity.screenshotBytes, phoneWidth), activity);
                    }
                } else {
                    
                    activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                            activity.layoutParams.y, animTargetwidth, animTargetheight, activity.sender.decodeScaledBitmap(
                                    activity.screenshotBytes, phoneWidth), activity);
                }
            } else if (width == 480) {
                // A 480-pixel-wide screen decodes the screenshot at width 480 instead of
                // phoneWidth; its offsets and target sizes match the last branch.
                if (activity.floatFrame.getVisibility() == View.VISIBLE) {
                    activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                            activity.sender.clampNonNegative(activity.layoutParams.y)
                                    + animTargetBubbleheight, animTargetwidth, animTargetheight, activity.sender
                                    .decodeScaledBitmap(activity.screenshotBytes, 480), activity);
                } else {
                    activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                            activity.layoutParams.y, animTargetwidth, animTargetheight, activity.sender.decodeScaledBitmap(
                                    activity.screenshotBytes, 480), activity);
                }
            } else {
                // Every other size lands here, including a screen as wide as phoneWidth but of
                // another height, and uses the portrait target size.
                if (activity.floatFrame.getVisibility() == View.VISIBLE) {
                    activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                            activity.sender.clampNonNegative(activity.layoutParams.y)
                                    + animTargetBubbleheight, animTargetwidth, animTargetheight, activity.sender
                                    .decodeScaledBitmap(activity.screenshotBytes, phoneWidth), activity);
                } else {
                    activity.screenShotView.startAnimation(activity.getApplicationContext(), animTargetleft,
                            activity.layoutParams.y, animTargetwidth, animTargetheight, activity.sender.decodeScaledBitmap(
                                    activity.screenshotBytes, phoneWidth), activity);
                }
            }
            
            break;
        case 1209:
            // Sets both bubble flags to 1 as 1208 does, so later 1210 messages keep those bubbles
            // hidden.
            UserCenterPrefs.putInt(activity.getApplicationContext(), "savebubble", 1);
            UserCenterPrefs.putInt(activity.getApplicationContext(), "paintbubble", 1);
            activity.floatFrame.setVisibility(View.GONE);
            // 收集信息
            UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotshow", 0);
            activity.saveBubble.setVisibility(View.GONE);
            activity.paintBubble.setVisibility(View.GONE);
            Intent intent1 = new Intent(activity.getApplicationContext(), CollectFeedBackInfoActivity.class);
            intent1.putExtra("fromScreenShot", true);
            // The fromScreenShot extra set to true is what separates this launch from the one in
            // 1211.
            activity.startActivity(intent1);
            activity.floatWidget.setVisibility(View.GONE);
            
            // 没有截图显示toast 当浮窗消失的时候
            activity.fileNames = activity.sender.listJpgPaths();
            // fileNames is refreshed from sender.listJpgPaths after the launch; an empty list only
            // adds a toast and does not cancel the screen already started.
            if (activity.fileNames.size() == 0) {
                UiHelper.showToastResource(activity.getApplicationContext(),
                        R.string.sns_feedback_float_no_image_tip, false);
            }
            break;
        case 1210:
            // isReady is cleared here and no case of this handler sets it back, so repeated taps
            // do nothing until it is set true again.
            if (activity.isReady) {
                activity.isReady = false;
                activity.screenshotBubble.setVisibility(View.GONE);
                activity.floatWidget.setVisibility(View.GONE);
                UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotbubble", 1);
                // Both flags at 1 hide the save and paint bubbles; otherwise they are shown when
                // dragging is 1, and left as they are when neither holds.
                if (UserCenterPrefs.getIntOrZero(activity.getApplicationContext(), "savebubble") == 1
                        && UserCenterPrefs.getIntOrZero(activity.getApplicationContext(), "paintbubble") == 1) {
                    activity.saveBubble.setVisibility(View.GONE);
                    activity.paintBubble.setVisibility(View.GONE);
                } else if (UserCenterPrefs.getIntOrZero(activity.getApplicationContext(), "dragging") == 1) {
                    activity.saveBubble.setVisibility(View.VISIBLE);
                    activity.paintBubble.setVisibility(View.VISIBLE);
                }
                // Low storage ends the sequence with a toast and a hidden widget; otherwise 1203
                // continues it as a separate message on activity.handler.
                if (activity.sender.isStorageLow()) {
                    UiHelper.showToastResource(activity.getApplicationContext(), R.string.sd_is_full, false);
                    activity.floatWidget.setVisibility(View.GONE);
                    UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotshow", 0);
                } else {
                    activity.handler.sendEmptyMessage(1203);
                }
            }
            break;
        case 1202:
            // 查看图片
            UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotshow", 0);
            //提示，图片已满
            UiHelper.showToastResource(activity.getApplicationContext(), R.string.sns_feedback_full_prompt, false);
            // This full-case variant leaves the float widget's visibility unchanged.
            Intent intent = new Intent(activity.getApplicationContext(), FeedbackBrowerActivity.class);
            activity.startActivity(intent);
            break;
        case 1211:
            // 查看收集信息停止浮窗和截图显示
            UserCenterPrefs.putInt(activity.getApplicationContext(), "screenshotshow", 0);
            // Unlike 1209, no fromScreenShot extra is added, and the bubble flags and views are
            // left as they are.
            Intent intentcol = new Intent(activity.getApplicationContext(), CollectFeedBackInfoActivity.class);
            activity.startActivity(intentcol);
            activity.floatWidget.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
}
