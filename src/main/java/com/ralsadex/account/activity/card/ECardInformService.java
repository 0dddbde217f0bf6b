/*
 * Reminds the user after boot to activate the electronic card. onStartCommand reads a reminder
 * count from UserCenterPrefs. If the card is not activated and the count is 0, the service waits
 * on a delayed handler message and periodic InformTimerTask ticks, then shows a system-alert
 * dialog once uptime reaches six hours. At count 1 or 2 it posts a notification and stops; in
 * every other case it stops at once. InformHandler, InformTimerTask and the dialog listeners call
 * back through handler, pendingCheck, retryIfNeeded and stopSelfSafely, and onDestroy restarts the
 * service unless stopSelfSafely requested the stop.
 */
package com.ralsadex.account.activity.card;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.BaseService;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.util.DisplayUtil;

import java.util.Timer;

/**
 * 用户中心启动后提醒激活电子卡的服务
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ECardInformService extends BaseService {

    /**
     * Number of reminders given so far; reloaded from preferences on every start command.
     */
    private int informCount = 0;
    /**
     * retryIfNeeded builds a dialog only while this is null, and buildRegisterDialog assigns it.
     */
    private AlertDialog registerDialog;

    /**
     * Set only by stopSelfSafely; onDestroy restarts the service while it is false.
     */
    private boolean stopRequested = false;
    /**
     * True while the service waits for the uptime threshold before showing the dialog. It is set
     * by onStartCommand or InformHandler and cleared once the dialog is due.
     */
    boolean pendingCheck = false;
    /**
     * Drives InformTimerTask and is cancelled in onDestroy.
     */
    private Timer timer = new Timer();

    @SuppressLint("HandlerLeak")
    Handler handler = new InformHandler(this);

    /**
     * 定时检查激活状态
     */
    final void retryIfNeeded() {
        // Runs on each InformTimerTask tick via message 4098 and does nothing until pendingCheck
        // is set.
        if (pendingCheck) {
            // 激活状态
            if (EcardUtil.isActivated(this)) {
                // An activated card ends the reminders.
                stopSelfSafely();
                //非激活状态
            } else {
                // 开机未满6小时
                if (SystemClock.elapsedRealtime() < (6 * 3600 * 1000)) {
                    // elapsedRealtime counts milliseconds since boot, including sleep. 6 × 3600 ×
                    // 1000 = 21600000 ms, so before six hours of uptime the check just waits for
                    // the next tick.
                    return;
                } else {
                    // Cleared before the dialog is shown, so later ticks do not reach this branch
                    // again.
                    pendingCheck = false;
                    if (registerDialog == null) {
                        showRegisterDialog();
                    }
                }
            }
        }
    }

    final void stopSelfSafely() {
        // The flag must be set before stopSelf, so that onDestroy sees it and does not restart the
        // service.
        stopRequested = true;
        stopSelf();
    }

    private void showRegisterNotification() {
        showNotification(getApplicationContext(), getResources().getString(R.string.app_name), getResources().getString(R.string.ecard_register_notification_body));
    }

    private void buildRegisterDialog() {

        // 系统级对话框，不需要关联的activity
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Builds a title row from a 25 dp warning icon, a 12 dp gap and 22 sp prompt text, centred
        // horizontally.
        LinearLayout customTitle = new LinearLayout(this.getApplicationContext());
        customTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        customTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        customTitle.setOrientation(LinearLayout.HORIZONTAL);
        ImageView customIcon = new ImageView(this.getApplicationContext());
        customIcon.setBackgroundResource(R.drawable.ic_warning);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getApplicationContext(), 25), DisplayUtil.dpToPx(getApplicationContext(), 25));
        iconParam.rightMargin = DisplayUtil.dpToPx(getApplicationContext(), 12);
        iconParam.gravity = Gravity.CENTER_VERTICAL;
        customTitle.addView(customIcon, iconParam);

        TextView customTitleText = new TextView(this.getApplicationContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        customTitleText.setText(R.string.prompt);
        customTitleText.setTextSize(22);
        textParams.gravity = Gravity.CENTER_VERTICAL;

        customTitle.addView(customTitleText, textParams);

        // Cancelable, so back or a touch outside reaches the cancel listener; the positive and
        // negative buttons go to the login and close listeners, each holding this service.
        builder.setCustomTitle(customTitle).setMessage(R.string.sns_ecard_register_message_body_v2).setCancelable(true)
                .setPositiveButton(R.string.sns_ecard_register_v2, new ECardInformLoginListener(this))
                .setNegativeButton(R.string.try_later, new ECardInformCloseListener(this));

        registerDialog = builder.create();
        registerDialog.setCanceledOnTouchOutside(true);
        registerDialog.setOnCancelListener(new ECardInformCancelListener(this));
        registerDialog.setOnDismissListener(new ECardInformDismissListener(this));

        // TYPE_SYSTEM_ALERT lets a dialog built from a service show without an activity window;
        // this window type requires the system alert window permission.
        registerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        registerDialog.show();
    }

    public void showRegisterDialog() {
        buildRegisterDialog();
    }

    /**
     * Posts under id 1, so each call replaces the previous reminder instead of stacking a new one.
     */
    public void showNotification(Context context, String title, String message) {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setAutoCancel(true);
        nb.setContentText(message);
        nb.setContentTitle(title);
        nb.setSmallIcon(R.drawable.ic_white_icon);
        nb.setDefaults(Notification.DEFAULT_SOUND);

        // 已登录指向home页面，否则指向注册页面
        Intent intent;
        if (AccountContext.getAccountManager().isAuthorized()) {
            intent = new Intent("com.ralsadex.account.intent.home");
        } else {
            intent = new Intent("com.ralsadex.account.intent.register");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but updates its extras from
        // this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(pendingIntent);
        Notification notification = nb.getNotification();

        // The expanded view and priority fields exist from Jelly Bean on; 2 equals
        // Notification.PRIORITY_MAX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_notification_text);
            contentView.setTextViewText(R.id.notification_Title, title);
            contentView.setTextViewText(R.id.notification_content, message);
            notification.bigContentView = contentView;
            notification.priority = 2;
        }

        // Replaces the flags set by the builder with auto-cancel and alert-once, so the sound
        // plays only if this id is not already showing.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further InformTimerTask ticks from this instance.
        timer.cancel();
        // A destroy not preceded by stopSelfSafely starts the service again, this time without the
        // from_every_boot extra.
        if (!stopRequested) {
            startService(new Intent(this, ECardInformService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing value reads as 0, so a fresh install takes the first-reminder branch.
        informCount = UserCenterPrefs.getIntOrZero(getApplicationContext(), "inform_usercenter_count");
        // 激活处理
        if (!EcardUtil.isActivated(this) && informCount <= 2) {
            // 首次提醒
            if (informCount == 0) {
                // Example: on the first boot, count 0 is stored as 1 and the dialog path runs. The
                // next two boots read 1 and 2, post a notification and store 2 and 3. From count 3
                // on, the service stops at once.
                boolean isFromEveryBoot = false;
                if (intent != null) {
                    isFromEveryBoot = intent.getBooleanExtra("from_every_boot", false);
                }
                if (isFromEveryBoot) {
                    UserCenterPrefs.putInt(ECardInformService.this, "inform_usercenter_count", informCount + 1);
                }
                // 到时间提醒
                if (handler != null && isFromEveryBoot) {
                    // Boot starts wait 60000 ms, one minute, before InformHandler checks
                    // activation and sets pendingCheck.
                    handler.sendEmptyMessageDelayed(4097, 60000);
                } else {
                    // A start without the boot extra begins the uptime check at once. The timer
                    // below fires its first tick immediately and then every 600000 ms, ten
                    // minutes.
                    pendingCheck = true;
                }
                //周期查询状态
                timer.schedule(new InformTimerTask(this), 0, 600000);
            } else if (informCount > 0 && informCount <= 2) {
                // 判断是否从开机启动服务进入,统计次数
                boolean isFromEveryBoot = false;
                if (intent != null) {
                    isFromEveryBoot = intent.getBooleanExtra("from_every_boot", false);
                }

                // Only boot starts advance the count, so restarts from onDestroy or other callers
                // do not use up reminders.
                if (isFromEveryBoot) {
                    UserCenterPrefs.putInt(ECardInformService.this, "inform_usercenter_count", informCount + 1);
                }
                showRegisterNotification();
                stopSelfSafely();
            }
        } else {
            // An activated card or a count above 2 ends the service.
            stopSelfSafely();
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which the null checks above handle.
        return START_STICKY;
    }
}
