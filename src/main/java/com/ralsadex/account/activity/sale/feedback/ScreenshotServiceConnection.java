/*
 * ServiceConnection that runs once the screenshot service binds. It takes a screenshot through the
 * service's interface, saves it to the outbox under a yyyyMMddHHmmss name and shows the float
 * widget. It then updates the image count and schedules 1207 after 100 ms to play the animation.
 * Disconnection clears activity.shotHelper.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.screenshot.remote.aidl.ScreenShotStub;
import com.ralsadex.framework.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 浮窗连接
 * 
 */
class ScreenshotServiceConnection implements ServiceConnection {
    final FloatWidgetActivity activity;

    ScreenshotServiceConnection(FloatWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.shotHelper = ScreenShotStub.asInterface(service);
        try {
            // 截图
            activity.screenshotBytes = activity.shotHelper.takeScreenshot();
            // 保存截图
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String data = format.format(new Date(System.currentTimeMillis()));
            // Removing the dashes turns "yyyy-MM-dd-HH-mm-ss" into the 14-digit yyyyMMddHHmmss
            // form.
            data = data.replace("-", "");
            activity.saveScreenshot(activity.screenshotBytes, activity.logPathHelper.getOutboxDir(), data);
            activity.latestFilePath = activity.getLatestFile();
            // 显示浮窗
            activity.floatWidget.setVisibility(View.VISIBLE);
            // 计算数目
            activity.countImages();
            // 播放动画
            activity.handler.sendEmptyMessageDelayed(1207, 100);
        } catch (RemoteException e) {
            // When the remote call throws, saving, showing the widget and the animation are
            // skipped, and the error is only logged.
            Logger.error(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.shotHelper = null;
    }

}
