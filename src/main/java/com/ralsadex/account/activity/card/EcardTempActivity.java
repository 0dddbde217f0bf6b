/*
 * Routes the user to the electronic card details. Unauthorized users are sent to LoginActivity.
 * Online users trigger a GetEcardInfoProvider request whose "getEcardInfo" result goes to
 * EcardTempListener; otherwise checkActivation runs at once. checkActivation shows an activation
 * dialog when the card is not activated and skipDialog is unset. Otherwise it fills the IMEI,
 * serial and date views from the internal card file or the external copy, and returns home when
 * neither holds three non-empty values. Cancelling or dismissing the dialog finishes the activity,
 * and onDestroy clears the stored success flag.
 */
package com.ralsadex.account.activity.card;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ActiveRequest;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;

/**
 * 用于中转ecard激活页面
 */
public class EcardTempActivity extends TitleBaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private Dialog dialog;
    private EcardTempDialogListener dialogListener;

    View rootView;
    TextView imeiView;
    TextView serialView;
    TextView dateView;

    ActiveRequest request = null;
    private KeyedListener<ResponseData> getListener = new EcardTempListener(this);

    String serial;
    String imei;
    String model;
    /**
     * Last values read from the external copy; used only when the internal file cannot fill the
     * views.
     */
    String[] cachedInfo;

    DeviceInfo deviceInfo;
    String ecardDir;
    String infoPath;
    String externalInfoPath;

    /**
     * When true, checkActivation shows the stored card info even if the card is not marked
     * activated.
     */
    boolean skipDialog = false;

    Handler handler = new EcardTempHandler(this);

    /**
     * Fills the views only when the array has exactly three non-empty entries, in the order IMEI,
     * serial, date. For example, {"1", "", "x"} returns false and leaves the views unchanged.
     */
    private boolean fillInfo(String[] container) {
        if (container == null || container.length != 3 || TextUtils.isEmpty(container[0]) || TextUtils.isEmpty(container[1]) || TextUtils.isEmpty(container[2])) {
            return false;
        }
        imeiView.setText(container[0]);
        serialView.setText(container[1]);
        dateView.setText(container[2]);
        return true;
    }

    /**
     * 检测当前的激活状态，如果已经激活了就直接填充信息，否则弹出激活提醒对话框
     */
    void checkActivation(View v) {
        // Either the activation mark or skipDialog leads straight to the stored info.
        if (!EcardUtil.isActivated(this) && !skipDialog) {
            showRegisterDialog();
        } else {
            showTipIfActivated(v);
        }
    }

    /**
     * 填充电子卡信息，读取失败时返回首页
     */
    private void showTipIfActivated(View v) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ecard_tip_ll);

        // 激活成功标志为真时显示提示
        if (UserCenterPrefs.getBoolean2(EcardTempActivity.this, "mark_ecard_activated_success")) {
            layout.setVisibility(View.VISIBLE);
        }

        // The internal file is always read; the external copy is read only when storage was
        // mounted during initContent.
        String[] storage = EcardXmlStore.readUserCard(infoPath);
        if (externalInfoPath != null) {
            cachedInfo = EcardXmlStore.readUserCard(externalInfoPath);
        }

        // Short-circuit: the external copy fills the views only when the internal one cannot. If
        // both fail, the user goes back to HomeActivity.
        if (!fillInfo(storage) && !fillInfo(cachedInfo)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * 如果没有激活就弹出对话框提醒激活
     */
    private void showRegisterDialog() {
        // The message is set on a throwaway TextView and read back, giving the resource text as a
        // CharSequence for the dialog helper.
        TextView msgView = new TextView(this);
        msgView.setText(R.string.sns_ecard_register_message_body_v2);
        CharSequence msg = msgView.getText();
        dialogListener = new EcardTempDialogListener(this);
        // The buttons go to EcardTempDialogListener, while cancel and dismiss come back to this
        // activity, and both finish it.
        dialog = ConfirmDialogHelper.createDialog(this, R.string.activate_card, R.drawable.ic_warning, msg, R.string.sns_ecard_register_v2, R.string.try_later, dialogListener);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
    }

    final String getDefaultImei() {
        return "12345678900";
    }

    /**
     * init content method
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_ecard_detail;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View container) {
        imeiView = (TextView) container.findViewById(R.id.register_success_imei);
        serialView = (TextView) container.findViewById(R.id.register_success_serial);
        dateView = (TextView) container.findViewById(R.id.register_success_date);

        // Builds the same internal and external paths as EcardActivateActivity.
        ecardDir = getApplicationInfo().dataDir + "/ecard/";
        new File(ecardDir).mkdirs();
        infoPath = ecardDir + "ecardInfo.dat";

        if (EcardUtil.isExternalStorageMounted()) {
            externalInfoPath = Environment.getExternalStorageDirectory() + "/" + ".ecardInfo.dat";
        } else {
            externalInfoPath = null;
        }

        deviceInfo = new DeviceInfo(this);
        imei = deviceInfo.getDeviceImei();
        model = Build.MODEL;

        rootView = container;

        // Registered before the login check, so even when the activity finishes at once, the
        // unregister in onDestroy has a match.
        NotificationCenter.getInstance().register("getEcardInfo", getListener);
        // 没登录就跳转到登录页面
        if (!AccountContext.getAccountManager().isAuthorized()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Offline users skip the request and go straight to the local info or the dialog.
            if (NetworkHelper.getInstance().isNetworkAvailable()) {
                GetEcardInfoProvider provider = new GetEcardInfoProvider(imei);
                request = new RequestRunner(provider);
                // When start fails, the toast is shown and the local path runs, just as when
                // offline.
                if (!request.start()) {
                    request = null;
                    UiHelper.showToastResource(this, R.string.none_network_toast, false);
                    checkActivation(container);
                } else {
                    UiHelper.showDefaultLoading(this);
                }
            } else {

                checkActivation(container);
            }
        }
    }

    /**
     * 刷新UI
     */
    protected void inflateContent() {
        // 此页面无需刷新
    }

    /**
     * 电子卡激活页面添加以蓝色为标题颜色
     */
    @Override
    protected void onTitleReady() {
        super.onTitleReady();
        this.setTitleColor(this.getResources().getColor(R.color.blue_main));
        this.setBackButtonVisible(true);
        this.setTitleIcon((Drawable) null);
        this.setTitleResId(R.string.electronic_card);

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Closing the prompt ends this screen rather than leaving empty detail views.
        dialogInterface.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Resetting the flag means the tip from a successful activation shows only until this
        // screen is next destroyed.
        UserCenterPrefs.putBoolean(this, "mark_ecard_activated_success", false);
        NotificationCenter.getInstance().unregister("getEcardInfo", getListener);
        finish();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        finish();
    }

}
