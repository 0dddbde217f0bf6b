/*
 * On BOOT_COMPLETED, starts FeedbackInformationService when not in testing mode and
 * FeedbackCollector reports the IMEI as not yet uploaded. It creates the launcher shortcut once if
 * the icon should be shown. It then always starts ECardInformService with from_every_boot set,
 * which that service uses to count boots for its e-card reminders.
 */
package com.ralsadex.account.activity.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.edog.FeedbackInformationService;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.PreferenceStore;

/**
 * 开机启动后是否发消息通知用户中心相关信息
 */
public class BootNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action do nothing.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            if (!AppUtils.isTestingMode(context)) {
                // 尚未上传时，开机启动发送一次反馈数据
                if (!FeedbackCollector.hasUploadedImei(context)) {
                    Intent edogService = new Intent(context, FeedbackInformationService.class);
                    context.startService(edogService);
                    Logger.info("BootNotificationReceiver", "edog has sent from first boot");
                }
            }

            // The stored flag makes the shortcut a one-time step: it is written before the
            // shortcut is added, so later boots skip this step even while the icon stays enabled.
            boolean hasCreate = PreferenceStore.getBoolean(context, "picc_shortcut_has_created", false);
            boolean isShow = AppUtils.isPiccIconShow(context);
            if (!hasCreate && isShow) {
                PreferenceStore.putBoolean(context, "picc_shortcut_has_created", true);
                UiHelper.addLauncherShortcut(context);
            }

            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, ECardInformService.class);
            // This extra lets ECardInformService tell a boot start from other starts; only boot
            // starts raise its reminder count.
            serviceIntent.putExtra("from_every_boot", true);
            context.startService(serviceIntent);
            Logger.info("BootNotificationReceiver", "%s", "用户中心开机.....");
        }
    }
}
