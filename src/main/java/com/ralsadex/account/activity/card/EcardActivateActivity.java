/*
 * Lets a signed-in user activate the electronic card. initViews reads the IMEI, model and account
 * uid, and a button click sends them through a RequestRunner wrapping SaveEcardInfoProvider.
 * Results arrive as a "saveEcardInfo" notification for EcardActivateListener, which is registered
 * in initContent and unregistered in onDestroy. onSaveSuccess and handleActivateResult act on the
 * outcomes. Success records the activated state and moves to HomeActivity, and the back key also
 * leads home.
 */
package com.ralsadex.account.activity.card;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ActiveRequest;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;

/**
 * 电子保单的激活页面
 */
public class EcardActivateActivity extends TitleBaseActivity implements View.OnClickListener {

    String uid;
    String imei;
    String model;

    /**
     * Internal directory under the app's data dir, created in initViews. infoPath is the card file
     * inside it, and externalInfoPath a hidden copy on external storage that is null when storage
     * is not mounted.
     */
    String ecardDir;
    String infoPath;
    String externalInfoPath;

    DeviceInfo deviceInfo;
    AccountManager2 session;

    boolean pendingSave = false;
    boolean activated = false;

    /**
     * Holds the running request, or null when start failed.
     */
    ActiveRequest request = null;

    private KeyedListener<ResponseData> saveListener = new EcardActivateListener(this);

    /**
     * 初始化界面所需的所有view
     *
     * @param v view
     */
    private void initViews(View v) {
        ((Button) v.findViewById(R.id.ecard_activate_bt)).setOnClickListener(this);
        // The IMEI may be null; it is passed unchanged to the save request.
        deviceInfo = new DeviceInfo(this);
        imei = deviceInfo.getDeviceImei();
        model = Build.MODEL;

        session = AccountContext.getAccountManager();
        // The account's numeric uid is sent as a string.
        uid = String.valueOf(session.getAccountInfo().uid);

        ecardDir = getApplicationInfo().dataDir + "/ecard/";

        File dir = new File(ecardDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        infoPath = ecardDir + "ecardInfo.dat";

        if (EcardUtil.isExternalStorageMounted()) {
            // The leading dot hides the file from listings that skip dot files.
            externalInfoPath = Environment.getExternalStorageDirectory() + "/" + ".ecardInfo.dat";
        } else {
            externalInfoPath = null;
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_ecard_activate;
    }

    /**
     * Only two codes act: 10010 shows the failure toast, and 10011 shows the already-registered
     * toast and goes home. Any other code does nothing.
     */
    void handleActivateResult(int resultCode) {
        switch (resultCode) {
            case 10010:
                // 保存失败
                UiHelper.showToastResource(EcardActivateActivity.this, R.string.ecard_activate_failure, false);
                break;
            case 10011:
                // 已经保存过
                UiHelper.showToastResource(EcardActivateActivity.this, R.string.sns_ecard_register_already_title, false);
                startActivity(new Intent(EcardActivateActivity.this, HomeActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View container) {
        initViews(container);
        // Listens by key; the matching unregister is in onDestroy.
        NotificationCenter.getInstance().register("saveEcardInfo", saveListener);
    }

    /**
     * save结果为成功时的逻辑
     */
    protected void onSaveSuccess() {
        // Both the field and the preference record success. EcardTempActivity shows its tip while
        // the preference is true and clears it in its own onDestroy.
        activated = true;
        UserCenterPrefs.putBoolean(EcardActivateActivity.this, "mark_ecard_activated_success", activated);
        EcardUtil.markActivated(EcardActivateActivity.this);
        UiHelper.showToastResource(EcardActivateActivity.this, R.string.ecard_network_save_ok, false);
        inflateContent();

    }

    /**
     * 电子卡激活页面以蓝色为标题颜色
     */
    @Override
    protected void onTitleReady() {
        super.onTitleReady();
        this.setTitleColor(this.getResources().getColor(R.color.blue_main));
        this.setBackButtonVisible(true);
        this.setTitleIcon((Drawable) null);
        this.setTitleResId(R.string.electronic_card);

    }

    /**
     * 跳转到首页
     */
    protected void inflateContent() {
        startActivity(new Intent(EcardActivateActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (R.id.ecard_activate_bt == v.getId()) {
            SaveEcardInfoProvider provider = new SaveEcardInfoProvider(uid, imei, model);
            request = new RequestRunner(provider);

            // start returns false when the request cannot be sent, which is reported as no
            // network; on true a loading indicator is shown.
            if (!request.start()) {
                request = null;
                // 激活失败时的toast
                UiHelper.showToastResource(EcardActivateActivity.this, R.string.none_network_toast, false);
            } else {
                UiHelper.showDefaultLoading(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unregister("saveEcardInfo", saveListener);
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to HomeActivity with CLEAR_TOP, so an existing home instance in the task is
        // reused and the activities above it are removed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(EcardActivateActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
