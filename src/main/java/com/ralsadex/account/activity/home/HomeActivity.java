/*
 * Home screen with a scrolling picture banner, a grid of feature tiles and an account label in the
 * title bar. onCreate reads the "fromPicc" extra before super.onCreate; initContent builds the
 * banner and grid and registers piccListener; onDestroy unregisters it. Each onResume starts the
 * upgrade check, submits the Picc request, reloads and restarts the banner, and refreshes the
 * account label. A tile tap reaches MenuItemClickListener, which uses piccIconShown to choose
 * between two position tables: nine tiles with the Picc tile at position 1, or eight without it.
 * Tiles that need an account check AccountContext and send a signed-out user to login, passing the
 * target screen class.
 */
package com.ralsadex.account.activity.home;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.card.EcardTempActivity;
import com.ralsadex.account.activity.chinasale.ChinaServiceSitesActivity;
import com.ralsadex.account.activity.datasync.DataSyncActivity;
import com.ralsadex.account.activity.picc.brokenscreen.PiccInitRequest;
import com.ralsadex.account.activity.picc.brokenscreen.PiccInitResult;
import com.ralsadex.account.activity.picc.brokenscreen.PiccWebActivity;
import com.ralsadex.account.activity.sale.feedback.CollectFeedBackInfoActivity;
import com.ralsadex.account.activity.sale.feedback.FeedbackClauseActivity;
import com.ralsadex.account.activity.userinfo.UserInformationActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.update.UpdateNotifier;
import com.ralsadex.account.update.UpdatePrompt;
import com.ralsadex.account.china.R;
import com.ralsadex.anim.adapter.ItemAnimationAdapter;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.PreferenceStore;

import java.io.Serializable;

/**
 * 主页界面 点击进入具体产品功能界面.
 */
public class HomeActivity extends TitleBaseActivity {

    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * 论坛 APP的相关标识.
     */
    private final String forumUrl = "http://forum.example/forum.php";

    /**
     * 官配商城 APP的相关标识.
     */
    private final String shopUrl = "http://shop.example/wap/goods/index.html";
    /**
     * Alternate shop address; initContent copies it into currentShopUrl when the SCOPE meta-data
     * matches a fixed value.
     */
    private final String mmdUrl = "http://www.partner-shop.example/";
    /**
     * Address opened by the product-model tile in both dispatch tables; it starts with the same
     * value as shopUrl.
     */
    private String currentShopUrl = "http://shop.example/wap/goods/index.html";
    /**
     * 市场 下载URL，如果商城APP，没有安装的话.
     */
    private final String marketDownloadUrl = "http://appstore.example/apk/market.apk";

    /**
     * Built in the constructor and passed to HomeMenuAdapter, so every tile's icon button shares
     * this one listener.
     */
    private View.OnClickListener menuClickListener;
    /**
     * 图片滚动 ViewPager
     */
    private ViewPager viewPager;

    /**
     * 图片滚动控制器
     */
    private HomeRollPicturesController rollPictures;

    /**
     * 登录状态 1代表未登录，2代表已登录
     */
    @SuppressWarnings("unused")
    int loginState;

    /**
     * 跳出应用
     */
    private long lastBackPressTime = 0;

    /**
     * 界面 数据适配器
     */
    HomeMenuAdapter menuAdapter;
    /**
     * Wraps menuAdapter to animate the tiles; both stay null until initMenuGrid runs, and both
     * must be notified when the menu changes.
     */
    ItemAnimationAdapter gridAdapter;

    private GridView menuGridView;

    /**
     * Set from the "fromPicc" intent extra in onCreate; when true, initContent immediately opens
     * the Picc screen or the login screen.
     */
    boolean openedFromPicc = false;
    /**
     * Chooses the dispatch table for tile taps. It is seeded from AppUtils.isPiccIconShow in
     * initContent, the same source HomeMenuAdapter reads, so the tiles and the table match at
     * start; setPiccIconShown changes it later.
     */
    boolean piccIconShown = false;

    private KeyedListener<PiccInitResult> piccListener;

    /**
     * Both listeners are created here, so they exist before initContent registers piccListener and
     * builds the grid.
     */
    public HomeActivity() {
        piccListener = new PiccNotificationListener(this);
        menuClickListener = new MenuItemClickListener(this);
    }

    /**
     * Position table for the nine-tile layout. A null tag falls back to position 2, the user
     * centre. For example, position 6 tries the market app and, if launching fails, opens
     * marketDownloadUrl instead.
     */
    void dispatchMenuItem(MenuItemTag tag) {
        int position = tag != null ? tag.position : 2;
        switch (position) {
            case 0:// 保卡激活
                startActivity(new Intent(this, EcardTempActivity.class));
                break;
            case 1:// 无忧宝
                // tag is non-null here, because a null tag maps to position 2. The red dot is
                // hidden now, and "already_goto_picc" is stored so HomeMenuAdapter keeps the dot
                // hidden on later binds.
                View pointView = tag.pointView;
                if (pointView != null) {
                    pointView.setVisibility(View.GONE);
                } else {
                    Logger.log(TAG, "point view is null null null !");
                }
                PreferenceStore.putBoolean(getApplicationContext(),
                        "already_goto_picc", true);
                goPiccBrokenScreen();
                break;
            case 2:// 用户中心
                goUserInfo();
                break;
            case 3:// 数据同步
                goDataSync();
                break;
            case 4:// 产品机型
                HomeRollPicturesController.openUrl(this, currentShopUrl);
                break;
            case 5:/*论坛互动*/
                HomeRollPicturesController.openUrl(this, forumUrl);
                break;
            case 6: // 应用市场
                // openMarketApp throws only when all three launch attempts fail; that failure is
                // caught here.
                try {
                    openMarketApp();
                } catch (Exception e) {
                    HomeRollPicturesController.openUrl(this,
                            marketDownloadUrl);
                }
                break;
            case 7: // 售后服务
                startActivity(new Intent(this, ChinaServiceSitesActivity.class));
                break;
            case 8:// 用户反馈
                openFeedback();
                break;
        }
    }

    /**
     * Fires the login action with the class of the screen the user asked for, stored under the
     * extra "out".
     */
    private void startLoginActivity(Serializable outObj) {
        Intent intent = new Intent("com.ralsadex.account.intent.login");
        intent.putExtra("out", outObj);
        startActivity(intent);
    }

    /**
     * @param iconShow 是否开启 Picc icon.
     */
    void setPiccIconShown(boolean iconShow) {
        // Updates both the field read by MenuItemClickListener and the stored "picc_icon_show"
        // preference.
        piccIconShown = iconShow;
        PreferenceStore.putBoolean(this, "picc_icon_show",
                iconShow);
    }

    /**
     * Same tiles as dispatchMenuItem with the Picc entry removed, so every later position is one
     * lower. For example, 5 here matches 6 there. A null tag falls back to position 1, the user
     * centre.
     */
    void dispatchMenuItemNoPicc(MenuItemTag tag) {
        int position = tag != null ? tag.position : 1;
        switch (position) {
            case 0:// 保卡激活
                startActivity(new Intent(this, EcardTempActivity.class));
                break;
            case 1:// 用户中心
                goUserInfo();
                break;
            case 2:// 数据同步
                goDataSync();
                break;
            case 3:// 产品机型
                HomeRollPicturesController.openUrl(this, currentShopUrl);
                break;
            case 4:/*论坛互动*/
                HomeRollPicturesController.openUrl(this, forumUrl);
                break;
            case 5: // 应用市场
                try {
                    openMarketApp();
                } catch (Exception e) {
                    HomeRollPicturesController.openUrl(this,
                            marketDownloadUrl);
                }
                break;
            case 6: // 售后服务
                startActivity(new Intent(this, ChinaServiceSitesActivity.class));
                break;
            case 7:// 用户反馈
                openFeedback();
                break;
        }
    }

    /*启动picc 请求. 并修改Picc Icon图标*/
    private void runPiccCheck() {
        // Sends the phone model with the request. No result is read here; the menu changes only in
        // piccListener, which is registered under "initPiccIfDisplay".
        PiccInitRequest piccReq = new PiccInitRequest(
                AppUtils.getPhoneModel());
        RequestRunner runner = new RequestRunner(piccReq);
        if (!runner.submit()) {
        }
    }

    /**
     * Reached through inflateContent during initContent.
     */
    private void setTitleBarDefaults() {
        // 标题加载
        setTitleIcon((Drawable) null); // 去掉titleBar图标
        setBackButtonVisible(false); // 去掉自带的返回键
        setTitleBarEnabled(false); // 不可行动，没有点击效果
        setTitleResId(R.string.app_name);
    }

    /**
     * 更新登录界面
     */
    private void updateLoginView() {
        // loginState starts at 0, so the first call always applies one branch; later calls change
        // views only when the state flips between 1 and 2. If the account info is null, the name
        // label is shown with no text and no click listener.
        AccountManager2 accountService = AccountContext
                .getAccountService();
        if (accountService != null && accountService.isAuthorized()) {
            if (loginState != 2) {
                loginState = 2;
                findViewById(R.id.login_btn).setVisibility(View.GONE);
                TextView accountInfo = (TextView) findViewById(R.id.account_name);
                accountInfo.setVisibility(View.VISIBLE);
                if (accountService.getAccountInfo() != null) {
                    accountInfo.setText(accountService.getAccountInfo()
                            .getAccountKey());
                    accountInfo
                            .setOnClickListener(new UserInfoClickListener(this));
                }
            }
        } else {
            if (loginState != 1) {
                loginState = 1;
                findViewById(R.id.account_name).setVisibility(View.GONE);
                findViewById(R.id.login_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.login_btn).setOnClickListener(
                        new LoginClickListener(this));
            }
        }
    }

    /**
     * Throws NullPointerException when no account service exists, like goDataSync and goUserInfo.
     * Signed-in users open the Picc screen directly; others go to login carrying PiccWebActivity.
     */
    private void goPiccBrokenScreen() {
        AccountManager2 accountService = AccountContext
                .getAccountService();
        if (accountService == null) {
            throw new NullPointerException("no account service handler!");
        }
        if (accountService.isAuthorized()) {
            startActivity(new Intent("com.ralsadex.account.intent.picc.brokenscreen"));
        } else {
            startLoginActivity(PiccWebActivity.class);
        }
    }

    /**
     * Used by initContent when the activity was opened with "fromPicc".
     */
    private void openPiccIntent() {
        startActivity(new Intent("com.ralsadex.account.intent.picc.brokenscreen"));
    }

    private void goDataSync() {
        AccountManager2 accountService = AccountContext
                .getAccountService();
        if (accountService == null) {
            throw new NullPointerException("no account service handler!");
        }
        if (accountService.isAuthorized()) {
            openDataSyncIntent();
        } else {
            startLoginActivity(DataSyncActivity.class);
        }
    }

    private void openDataSyncIntent() {
        startActivity(new Intent("com.ralsadex.account.intent.datasync"));
    }

    /**
     * Package-visible because UserInfoClickListener calls it from the account label.
     */
    final void goUserInfo() {
        AccountManager2 accountService = AccountContext
                .getAccountService();
        if (accountService == null) {
            throw new NullPointerException("no account service handler!");
        }
        if (accountService.isAuthorized()) {
            openUserInfoIntent();
        } else {
            startLoginActivity(UserInformationActivity.class);
        }
    }

    private void openUserInfoIntent() {
        startActivity(new Intent("com.ralsadex.account.intent.userinfo"));
    }

    /**
     * Tries three explicit launcher components in order. Each failed startActivity, for example
     * ActivityNotFoundException when a package is absent, falls through to the next attempt. A
     * failure of the third attempt propagates to the dispatch method.
     */
    private void openMarketApp() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(new ComponentName("com.tclmarket",
                    "com.tclmarket.sz.activity.WelcomeActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e1) {
            try {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(new ComponentName("com.tclmarket",
                        "com.tclmarket.activity.WelcomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e2) {

                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(new ComponentName(
                        "com.uucun50000171.android.cms",
                        "com.uucun50000171.android.cms.activity.MarketLoginAndRegisterActivity"
                ));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {

        return R.layout.activity_home_layout;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        // Forwarding happens before the home content is built; the home screen is still set up
        // beneath the started screen.
        if (openedFromPicc) {
            AccountManager2 accountService = AccountContext
                    .getAccountService();
            if (accountService == null) {
                throw new NullPointerException("no account service handler!");
            }
            if (accountService.isAuthorized()) {
                openPiccIntent();
            } else {
                startLoginActivity(PiccWebActivity.class);
            }
        }

        inflateContent();

        // 升级的下载通知与确认对话框
        UpdateManager.getInstance().setListener(new UpdateNotifier(getApplicationContext()));
        // Both objects receive the application context, not this activity.
        UpdateManager.getInstance().setVersionChecker(new UpdatePrompt(getApplicationContext()));

        // 初始化图片滚动的界面
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        menuGridView = (GridView) findViewById(R.id.menu_gridview);
        // The product tile uses mmdUrl only when this meta-data value equals the fixed string,
        // ignoring case; otherwise it keeps shopUrl's value.
        String scope = AppUtils.getMetaData(getApplicationContext(), "SCOPE");
        if (!TextUtils.isEmpty(scope) && "LEWA".equalsIgnoreCase(scope)) {
            currentShopUrl = mmdUrl;
        }
        // The banner shows cached pictures right away; fresh ones are requested in onResume.
        this.rollPictures = new HomeRollPicturesController(this, viewPager);
        // 显示缓存中的图片列表
        this.rollPictures.showCachedPictures();
        // Read before the grid exists, so the first tap uses the table that matches the tiles
        // HomeMenuAdapter builds.
        piccIconShown = AppUtils.isPiccIconShow(getApplicationContext());
        initMenuGrid();
        // 监听 request是否返回
        NotificationCenter.getInstance().register("initPiccIfDisplay",
                piccListener);
    }

    /**
     * 设置Title 与 是否加载Title
     */
    protected void inflateContent() {
        setTitleBarDefaults();
    }

    @Override
    protected int getRightTitleLayoutId() {
        return R.layout.view_titlebar_login_btn;
    }

    /**
     * The animation adapter wraps menuAdapter and animates it in menuGridView, with a 270 ms
     * initial delay.
     */
    protected void initMenuGrid() {
        // 初始化 Menu Grid 的显示
        menuAdapter = new HomeMenuAdapter(this, menuClickListener);
        gridAdapter = new ItemAnimationAdapter(
                menuAdapter);
        gridAdapter.setListView(menuGridView);
        assert gridAdapter.getAnimator() != null;
        gridAdapter.getAnimator().setInitialDelayMillis(270);
        menuGridView.setAdapter(gridAdapter);
    }

    /**
     * Any stored value other than "1" is first rewritten as "0". A privacypolicy value of 1 goes
     * straight to CollectFeedBackInfoActivity. Otherwise the clause screen opens, and the first
     * visit also stores "1". Trace: a fresh install reads null, stores "0", opens the clause and
     * stores "1"; later calls open the clause unchanged.
     */
    protected void openFeedback() {
        String showedTimes = UserCenterPrefs.getShowedTimes(this);
        if (showedTimes == null || !showedTimes.equals("1")) {
            UserCenterPrefs.setShowedTimes(this, "0");
        }
        if (UserCenterPrefs.getIntOrZero(this, "privacypolicy") == 1) {
            Intent mCollectFeedBackInfoActivity = new Intent(this,
                    CollectFeedBackInfoActivity.class);
            mCollectFeedBackInfoActivity.putExtra("feedbackposition",
                    2);// 反馈来源标识
            startActivity(mCollectFeedBackInfoActivity);
        } else if (!UserCenterPrefs
                .getShowedTimes(this).equals("1")) {
            Intent mFeedbackClauseActivity = new Intent(this,
                    FeedbackClauseActivity.class);
            mFeedbackClauseActivity.putExtra("feedbackposition",
                    2);// 反馈来源标识
            UserCenterPrefs.setShowedTimes(
                    this, "1");
            startActivity(mFeedbackClauseActivity);
        } else {
            Intent mFeedbackClauseActivity = new Intent(this,
                    FeedbackClauseActivity.class);
            mFeedbackClauseActivity.putExtra("feedbackposition",
                    2);// 反馈来源标识
            startActivity(mFeedbackClauseActivity);
        }
    }

    /**
     * The login started by LoginClickListener with request code 1 returns here. Only super runs;
     * the label refreshes in the onResume that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is set for any setup the base class runs there.
        Intent data = getIntent();
        if (data != null) {
            openedFromPicc = data.getBooleanExtra("fromPicc", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same listener instance registered in initContent. rollPictures is
        // null-checked because it is created only in initContent.
        NotificationCenter.getInstance().unregister("initPiccIfDisplay",
                piccListener);
        if (rollPictures != null) {
            rollPictures.release();
        }
        super.onDestroy();
    }

    @Override
    // 重写 两次 返回键 退出应用
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the previous one shows a toast and is consumed.
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example:
        // presses at 10000 and 11500 ms are 1500 ms apart, so the second press passes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) > 2000) {
                Toast.makeText(this, getString(R.string.click_again_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // startUpgrade
        if (!AppUtils.isTestingMode(getApplicationContext())) {
            // Skipped in testing mode; otherwise it runs with argument 0 on every resume.
            UpdateManager.getInstance().startUpgrade(0);
        }

        // Runs on each resume, so the Picc tile can appear or disappear while the screen is in
        // use.
        runPiccCheck();

        // 加载 RollPictures图片
        this.rollPictures.requestRollPictures();
        // Paired with stopAutoScroll in onStop.
        this.rollPictures.startAutoScroll();

        // Picks up a sign-in or sign-out that happened on another screen.
        updateLoginView();
    }

    @Override
    protected void onStop() {
        this.rollPictures.stopAutoScroll();
        super.onStop();
    }

}
