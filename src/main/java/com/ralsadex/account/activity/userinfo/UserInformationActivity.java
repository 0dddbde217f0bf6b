/*
 * Shows the signed-in account's profile (avatar, nickname, gender, birthday, phone, email, storage
 * quota) and lets the user edit it. initContent checks authorization and then runs initData,
 * initViews, bindUserInfo and uploadUserInfo in that order, since each step reads fields the
 * previous one set. It then registers notificationListener and updateListener on the
 * NotificationCenter keys that onDestroy removes. Nickname, mail and phone are edited on a second
 * ViewSwitcher page inflated on first use; gender and birthday use dialogs. A new avatar goes from
 * gallery or camera to crop, then to a delayed handler message. userName, ticket, accountInfo,
 * checkingBind and the verified and space fields are state shared by these steps.
 */
package com.ralsadex.account.activity.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.storage.SpaceInfoRequest;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.sdk.SDKSSOAuthActivity;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.DisableEmojiEditText;
import com.ralsadex.account.ui.SelectDialog;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.AccountSession;
import com.ralsadex.base.session.SpaceInfo;
import com.ralsadex.base.session.Ticket;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.base.update.UpdateStatus;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.common.widget.AsyncRoundedImageView;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.DisplayUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the profile rows, the avatar and the verify button, so all of
 * their taps pass through onClick and its one-second debounce.
 */
public class UserInformationActivity extends TitleBaseActivity
        implements View.OnClickListener {

    /**
     * Created on first use in logout.
     */
    AccountHelper sessionHelper;
    ViewSwitcher viewSwitcher;
    /**
     * Token string of the session ticket at index 0, read once in initData and sent with the
     * profile, bind and avatar requests.
     */
    String ticket;
    /**
     * Account key taken from accountInfo in initData; it names the user in each request and is
     * shown in nameTv.
     */
    String userName;
    AccountInfo accountInfo;
    /**
     * Cleared each time takePhoto starts a capture.
     */
    Bitmap pendingBitmap = null;
    /**
     * Edit field of the page built by showNextPage; reassigned on every call.
     */
    EditText editText;

    AccountManager2 accountManager;
    RelativeLayout phoneRow;
    /**
     * Time of the last click onClick accepted; clicks less than 1000 ms after it are dropped.
     */
    long lastClickTime;
    Handler handler;
    /**
     * Camera output target; initData picks external or internal storage, and onActivityResult
     * reads it back for request code 2.
     */
    private File tempPhotoFile;

    /**
     * Inflated into nextView on the first nickname, mail or phone click; nextView stays null until
     * then.
     */
    ViewStub nextStub;
    View nextView;
    View infoView;
    Button nextButton;
    /**
     * Quota values in bytes; the default 2L * 1024 * 1024 * 1024 is 2147483648, which initData
     * replaces.
     */
    long usedSpace = 0;
    long allSpace = 2L * 1024 * 1024 * 1024;
    /**
     * Selects whether refreshStorageInfo shows the verify button or the storage line.
     */
    boolean verified = false;
    /**
     * Path of the cropped avatar taken from the extras of request code 5.
     */
    String imagePath;

    /**
     * Value put into the edit field by showNextPage; each edit branch of onClick sets it first.
     */
    String editValue = null;
    /**
     * Blocks a second bind check while one is pending; set in checkBindName and cleared on a
     * failed start or any result for request code 4.
     */
    boolean checkingBind = false;

    TextView nameTv;
    AsyncRoundedImageView headIconView;
    TextView nickNameTv;
    TextView phoneTv;
    TextView mailTv;
    TextView idTv;
    TextView sexTv;
    TextView birthdayTv;
    Button verifyButton;
    TextView storageInfoTv;
    View aboutNewView;

    HeadImageLoadListener imageLoader;
    String unusedText1;
    String unusedText2;
    String unusedText3;
    String unusedText4;
    /**
     * Time of the last space request that started; 0 makes the first onResume send one.
     */
    long lastRefreshTime = 0;
    int unusedCounter;

    // datepick
    DatePicker datePicker;

    /**
     * Registered for UpdateStatus events in initContent and removed in onDestroy.
     */
    private EventListener<UpdateStatus> updateListener = new UserInfoUpdateListener(this);

    /**
     * One listener shared by every string key registered in initContent.
     */
    private KeyedListener<ResponseData> notificationListener = new UserInfoNotifyListener(this);
	

    /**
     * Maps server error codes to message resources. Any code not listed, for example 99, falls to
     * the generic network error text.
     */
    void showErrorToast(int errorCode) {
        int errorId;
        if (errorCode == 100002) {
            errorId = R.string.bad_name_pass;
        } else if (errorCode == 100006) {
            errorId = R.string.not_login;
        } else if (errorCode == 22) {
            errorId = R.string.update_user_info_img_fail;
        } else if (errorCode == 47) {
            errorId = R.string.invalid_token;
        } else if (errorCode == 50) {
            errorId = R.string.tip_bind_fail;
        } else if (errorCode == 23) {
            errorId = R.string.bad_nickname_length;
        } else {
            errorId = R.string.common_network_error;
        }
        UiHelper.showToastResource(this, errorId, false);
    }

    /**
     * An empty value does nothing. Otherwise the verify screen starts in bind mode with request
     * code 4, and onActivityResult handles its answer.
     */
    void startVerify(int type, String phoneOrMail) {
        if (!TextUtils.isEmpty(phoneOrMail)) {
            Intent verifyIntent = new Intent("com.ralsadex.account.intent.verify");
            verifyIntent.putExtra("type", type);
            verifyIntent.putExtra("account", phoneOrMail);
            verifyIntent.putExtra("bind", true);
            startActivityForResult(verifyIntent, 4);
        }
    }

    /**
     * Disabled look and state; enableButton reverses all three settings.
     */
    void disableButton(Button button) {
        button.setBackgroundResource(R.drawable.blue_button_disabled);
        button.setEnabled(false);
        button.setTextColor(getResources().getColor(R.color.gray_highlight_text));
    }

    /**
     * The flag is set before execute so a repeat call is refused at once. If the runner cannot
     * start, the flag is cleared again and a no-network toast is shown.
     */
    void checkBindName(String name) {
        if (checkingBind) {
            Logger.error("UserInformationActivity", "already checking bind name");
            return;
        }
        BindNameRequest request = new BindNameRequest(userName, ticket, name);
        RequestRunner runner = new RequestRunner(request);
        checkingBind = true;
        if (!runner.execute()) {
            checkingBind = false;
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }

    /**
     * Type 3 writes the phone and type 2 the email, to both the model and the label. Any other
     * type changes neither, but the account is still saved.
     */
    private void updateContact(String phoneOrMail, int type) {
        if (type == 3) {
            accountInfo.phone = phoneOrMail;
            phoneTv.setText(phoneOrMail);
        }

        if (type == 2) {
            accountInfo.email = phoneOrMail;
            mailTv.setText(phoneOrMail);
        }

        // save new data
        accountManager.saveAccount();
    }

    /**
     * The loading dialog opens before anything is sent. Here it is dismissed only when the runner
     * fails to start. Empty or null fields are sent as "" so the request never carries null.
     */
    final void updateUserInfo(String nickName, String gender, String birthday) {
        // request server to update user info
        UiHelper.showLoadingDialog(R.string.updating, this);
        if (TextUtils.isEmpty(nickName)) {
            nickName = "";
        }

        if (TextUtils.isEmpty(birthday)) {
            birthday = "";
        }

        if (TextUtils.isEmpty(gender)) {
            gender = "";
        }
        UploadOtherInfoRequest request = new UploadOtherInfoRequest(userName,
                ticket, nickName, gender, birthday);
        RequestRunner runner = new RequestRunner(request);
        if (!runner.execute()) {
            UiHelper.dismissLoading();
            UiHelper.showToastResource(this, R.string.common_network_error, false);
        }
    }

    /**
     * show next page for edit user info
     *
     * @param result title, hint, tip and edit type of the page
     */
    private void showNextPage(String[] result) {
        // The array is read as [title, hint, tip, type]; index 3 must be numeric or parseInt
        // throws NumberFormatException.
        final String title = result[0];
        String hint = result[1];
        String tip = result[2];

        setTitle2(title);
        final int type = Integer.parseInt(result[3]);

        final TextView titleTv = (TextView) nextView
                .findViewById(R.id.user_info_next_title);
        titleTv.setText(title);

        // edit button
        final Button modifyBtn = (Button) nextView
                .findViewById(R.id.user_info_next_btn);
        final DisableEmojiEditText editText = (DisableEmojiEditText) nextView
                .findViewById(R.id.user_info_next_edit);

        editText.setHint(hint);
        // Kept in fields so the confirm listener and text watcher, which receive only the
        // activity, can reach the current field and button.
        this.editText = editText;
        this.nextButton = modifyBtn;
        // The same listener serves both the button click and the keyboard action, so both submit
        // with the same type.
        final InputConfirmListener clickListener = new InputConfirmListener(this, type);
        this.nextButton.setOnClickListener(clickListener);
        editText.setText(editValue);

        // An empty value or the "unfilled" placeholder text starts with the button disabled, so
        // the placeholder itself cannot be submitted unchanged.
        if (TextUtils.isEmpty(editValue)
                || editValue.equals(getString(R.string.user_info_unfill_title))) {
            disableButton(modifyBtn);
        } else {
            enableButton(modifyBtn);
        }
        editText.setOnEditorActionListener(clickListener);

        final TextView tipTv = (TextView) nextView
                .findViewById(R.id.user_info_next_tip);
        // The none_input tip is shown as a single space instead of its text.
        if (tip.equals(getString(R.string.none_input))) {
            tipTv.setText(" ");
        } else {
            tipTv.setText(tip);
        }
        final TextView prefixTv = (TextView) findViewById(R.id.prefix_tv);
        final View lineView = findViewById(R.id.line_view);
        // Type 3 is the phone page: it shows the prefix label and divider line and asks for a
        // numeric keyboard; other types use plain text.
        if (type == 3) {
            prefixTv.setVisibility(View.VISIBLE);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            lineView.setVisibility(View.VISIBLE);
        } else {
            prefixTv.setVisibility(View.GONE);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            lineView.setVisibility(View.GONE);
        }
        editText.addTextChangedListener(new FillStateTextWatcher(this));
    }

    /**
     * Must run after initData, because it reads accountInfo, imageLoader, userName and the
     * verified and space fields through refreshStorageInfo.
     */
    private void initViews(View infoView) {
        viewSwitcher = (ViewSwitcher) infoView;
        nextStub = (ViewStub) infoView.findViewById(R.id.user_info_next_stub);
        verifyButton = (Button) infoView.findViewById(R.id.account_manage_verify_btn);
        storageInfoTv = (TextView) infoView.findViewById(R.id.am_storage_info_tv);
        headIconView = (AsyncRoundedImageView) infoView.findViewById(R.id.head_icon_riv);
        nickNameTv = (TextView) infoView.findViewById(R.id.user_info_nick_name_tv);
        phoneTv = (TextView) infoView.findViewById(R.id.user_info_phone_tv);
        mailTv = (TextView) infoView.findViewById(R.id.user_info_mail_tv);
        idTv = (TextView) infoView.findViewById(R.id.user_info_id_tv);
        sexTv = (TextView) infoView.findViewById(R.id.user_info_sex_tv);
        birthdayTv = (TextView) infoView.findViewById(R.id.user_info_birthday_tv);
        aboutNewView = infoView.findViewById(R.id.about_has_new_v);

        // All seven rows route to onClick, which tells them apart by view id.
        int[] rowIds = new int[]{R.id.user_info_nickname_rl,
                R.id.user_info_phone_rl, R.id.user_info_mail_rl,
                R.id.user_info_id_rl, R.id.user_info_sex_rl,
                R.id.user_info_brithday_rl, R.id.user_info_about_rl};
        for (int rowId : rowIds) {
            View row = infoView.findViewById(rowId);
            row.setOnClickListener(this);
        }
        // With no avatar URL a bundled placeholder is shown; otherwise the image loads
        // asynchronously through imageLoader.
        if (TextUtils.isEmpty(accountInfo.headIconUrl)) {
            headIconView.setImageResource(R.drawable.ic_moren_small);
        } else {
            headIconView.loadImage(accountInfo.headIconUrl, imageLoader);
        }
        headIconView.setOnClickListener(this);
        // These two lookups use the activity's view tree, not infoView.
        phoneRow = (RelativeLayout) findViewById(R.id.user_info_phone_rl);
        phoneRow.setVisibility(View.VISIBLE);
        verifyButton.setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.am_name_tv);
        nameTv.setText(userName);
        refreshStorageInfo();

        // Child 0 is the profile page; onClick moves to the edit page with showNext.
        viewSwitcher.setDisplayedChild(0);
    }

    void enableButton(Button button) {
        button.setBackgroundResource(R.drawable.blue_button_selector);
        button.setEnabled(true);
        button.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Posts an event of type 0 with the new URL on the "refreshHeadImage" key for any subscriber.
     */
    void sendRefreshHeadImage(String headImageUrl) {
        HeadImageEvent headImageEvent = new HeadImageEvent();
        headImageEvent.type = 0;
        headImageEvent.imageUrl = headImageUrl;
        NotificationCenter.getInstance().postEvent("refreshHeadImage", headImageEvent);
    }

    /**
     * Returns false without sending anything when the file is missing. If the request cannot
     * start, the loading dialog is dismissed and an error toast is shown.
     */
    private boolean uploadHeadImage(String filePath) {
        boolean success = false;
        File headIcon = new File(filePath);
        if (!headIcon.exists()) {
            Logger.warn(UserInformationActivity.class.getSimpleName(),
                    "upload head img is not exist!");
        } else {
            // Shown before execute so the dialog is up while the upload runs; it is dismissed
            // below only when execution fails to start.
            UiHelper.showLoadingDialog(R.string.updating, this);
            UpdateHeadImageRequest request = new UpdateHeadImageRequest(accountManager, userName,
                    ticket, headIcon);
            RequestExecutor executor = new RequestExecutor(request);
            success = executor.execute();
            if (!success) {
                UiHelper.dismissLoading();
                UiHelper.showToastResource(this, R.string.common_network_error, false);
            }
        }
        return success;
    }

    /**
     * Creates the message handler, picks the temp photo file and loads account, quota and ticket
     * data that the later setup steps read.
     */
    private void initData() {
        handler = new UserInfoHandler(this);

        // get temp picture path
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String myPath = AccountContext.getDirPath(DirType.image);
            tempPhotoFile = new File(myPath + File.separator + "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }

        accountInfo = accountManager.getAccountInfo();
        userName = accountInfo.getAccountKey();
        verified = accountInfo.verifyStatus;
        // The default quota depends on verification: 2147483648 bytes when verified, 1073741824
        // when not. A server value above 0 then replaces it; 0 keeps the default.
        allSpace = verified ? (long) 2 * 1024 * 1024 * 1024 : (long) 1024 * 1024 * 1024;
        SpaceInfo spaceInfo = accountInfo.spaceInfo;
        usedSpace = spaceInfo.usedspace;
        if (spaceInfo.allsapce > 0) {
            allSpace = spaceInfo.allsapce;
        }
        ticket = accountManager.getSession().findTicket(0).getTokenString();
        imageLoader = new HeadImageLoadListener(this);
    }

    /**
     * Returns false without sending when there is no account key, no authorization, no session or
     * no ticket at index 0. Otherwise it returns whether the request started, which onResume uses
     * to stamp lastRefreshTime.
     */
    private boolean requestSpaceInfo() {
        String userName = accountInfo.getAccountKey();
        if (userName == null) {
            Logger.warn(UserInformationActivity.class.getSimpleName(),
                    "username of request space info !");
            return false;
        }
        boolean isLogin = accountManager.isAuthorized();
        if (!isLogin) {
            Logger.error(UserInformationActivity.class.getSimpleName(), "not logined!");
            return false;
        }
        AccountSession session = accountManager.getSession();
        if (session == null) {
            return false;
        }
        Ticket ticketInfo = session.findTicket(0);
        if (ticketInfo == null) {
            Logger.warn(UserInformationActivity.class.getSimpleName(),
                    "ticket of request space info is invalid!");
            return false;
        }
        String ticket = ticketInfo.getTokenString();
        SpaceInfoRequest request = new SpaceInfoRequest(userName, ticket);
        RequestRunner runner = new RequestRunner(request);
        boolean success = runner.execute();
        if (!success) {
            UiHelper.showToastResource(this, R.string.common_network_error, false);
        }

        return success;
    }

    /**
     * Verified accounts hide the verify button and show "used of total" formatted by
     * InputValidator. Unverified accounts show the button and hide the storage line.
     */
    final void refreshStorageInfo() {
        verifyButton.setVisibility(verified ? View.GONE : View.VISIBLE);
        if (verified) {
            String showContent = String.format(getString(R.string.account_manage_storage_info),
                    InputValidator.formatSize(usedSpace), InputValidator.formatSize(allSpace));

            storageInfoTv.setText(showContent);
            storageInfoTv.setVisibility(View.VISIBLE);
        } else {
            storageInfoTv.setVisibility(View.GONE);
        }
    }

    private void refreshAboutNew() {
        if (UpdateManager.getInstance().hasNewerVersion()) {
            aboutNewView.setVisibility(View.VISIBLE);
        } else {
            aboutNewView.setVisibility(View.GONE);
        }
    }

    final void doNothing() {
    }

    /**
     * The dialog opens on the birthday in the label. An empty label or the placeholder opens on
     * 1990-01-01. Text that fails to parse is logged and leaves year, month and day at 0.
     */
    private void showBirthdayPicker() {
        final View dialogView = View.inflate(this,
                R.layout.dialog_datepick, null);
        datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);

        String currentText = birthdayTv.getText().toString();
        String birthdayStr = currentText;
        if (TextUtils.isEmpty(currentText) || currentText.equals(getString(R.string.user_info_unfill_title))) {
            birthdayStr = "1990-01-01"; // default show
        }
        // Fixed pattern matching the default string above; Calendar.MONTH is zero-based, so
        // "1990-01-01" yields month 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        int year = 0, month = 0, day = 0;
        try {
            Date birthday = format.parse(birthdayStr);
            calendar.setTime(birthday);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        } catch (ParseException e) {
            Logger.logException(e);
        }

        // The listener gets the original text and the format and serves both as the date-change
        // listener and as the dialog's OK handler.
        BirthdayPickerListener pickerListener = new BirthdayPickerListener(this, currentText, format);
        datePicker.init(year, month, day, pickerListener);
        ConfirmDialogHelper.showCustomDialog(this, R.string.user_info_birthday_title, 0, dialogView, R.string.ok, 0, pickerListener);
    }

    /**
     * Starts the verify screen in auto mode with this class as the "out" extra; no result is
     * expected.
     */
    private void startAutoVerify() {
        Intent intent = new Intent("com.ralsadex.account.intent.verify");
        intent.putExtra("auto", true);
        intent.putExtra("out", UserInformationActivity.class);
        startActivity(intent);
    }

    /**
     * Finishes every activity but the four listed before the session ends. Then it opens
     * login and finishes this activity.
     */
    final void logout() {
        // Created lazily; later calls reuse the same helper.
        if (sessionHelper == null) {
            sessionHelper = new AccountHelper();
        }
        List<Class<?>> exClasses = new ArrayList<Class<?>>();
        exClasses.add(UserInformationActivity.class);
        exClasses.add(HomeActivity.class);
        exClasses.add(LoginActivity.class);
        exClasses.add(SDKSSOAuthActivity.class);
        finishActivitiesExcept(exClasses);
        sessionHelper.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * A RESULT_OK for request code 1 finishes this activity in onActivityResult.
     */
    final void startPasswordMatch() {
        Intent intent = new Intent("com.ralsadex.account.intent.pwdmatch");
        startActivityForResult(intent, 1);
    }

    private void openAbout() {
        Intent intent = new Intent("com.ralsadex.account.intent.about");
        startActivity(intent);
    }

    /**
     * The same item array goes to the listener so it can map the chosen index back to its text.
     */
    private void showSexDialog() {
        String[] items = getResources().getStringArray(R.array.user_info_sex_suggestion);
        SelectDialog dialog = new SelectDialog(this);
        dialog.setItems(items, new GenderDialogListener(this, items));
        dialog.hideTitle();
        dialog.hideDivider();
        dialog.show();
    }

    private void showHeadIconDialog() {
        String[] items = getResources().getStringArray(R.array.user_info_icon_ways);
        SelectDialog dialog = new SelectDialog(this);
        dialog.setDividerColor(getResources().getColor(R.color.grey_line));
        dialog.setItems(items, new PhotoSourceDialogListener(this));
        dialog.hideTitle();
        dialog.hideDivider();
        dialog.show();
    }

    /**
     * Stops with a toast when isSdCardFull reports low space. With more than one app matching
     * ACTION_PICK for images, the intent is pinned to the first that is not the Google+ package.
     * With one or none, or when every match is that package, the intent stays implicit. The result
     * returns as request code 3.
     */
    final void pickImageFromGallery() {
        if (isSdCardFull()) {
            UiHelper.showToastResource(this, R.string.sd_is_full, false);
            return;
        }
        try {
            Intent openAlbumIntent = new Intent();
            openAlbumIntent.setAction(Intent.ACTION_PICK);
            openAlbumIntent.setType("image/*");
            List<ResolveInfo> info = getPackageManager().queryIntentActivities(openAlbumIntent, PackageManager.GET_INTENT_FILTERS);
            if (info != null) {
                int size = info.size();
                if (size > 1) {
                    String packageName = null;
                    String className = null;
                    // use the first gallery that is not Google+
                    for (int i = 0; i < size; i++) {
                        ResolveInfo ri = info.get(i);
                        ActivityInfo activityInfo = ri.activityInfo;
                        String candidatePackage = activityInfo.packageName;
                        String candidateClass = activityInfo.name;
                        if ("com.google.android.apps.plus".equals(candidatePackage)) {
                            Logger.info("UserInformationActivity", "packageName = %s, className = %s", candidatePackage, candidateClass);
                            continue;
                        }
                        packageName = candidatePackage;
                        className = candidateClass;
                        break;
                    }
                    if (packageName != null && className != null) {
                        ComponentName componentName = new ComponentName(packageName, className);
                        openAlbumIntent.setComponent(componentName);
                    }
                }
            }
            startActivityForResult(openAlbumIntent, 3);
        } catch (ActivityNotFoundException e) {
            Logger.warn("UserInformationActivity", "gallery intent can\'t be found!");
        }
    }

    /**
     * Uploads whatever file sits at the head-image cache path; the boolean result is dropped.
     */
    final void uploadCachedHeadImage() {
        String imagePath = HeadImageUtils.getHeadCachePath(this);
        uploadHeadImage(imagePath);
    }

    @Override
    protected int getContentLayoutId() {

        return R.layout.activity_user_information;
    }

    /**
     * Reads the MediaStore orientation column for the first row. No rows, a null cursor or any
     * other exception all give 0, and the cursor is closed in finally when it exists.
     */
    public int getImageOrientation(Uri uri) {
        int orientation = 0;
        Cursor cursor = null;
        try {
            ContentResolver resolver = getContentResolver();
            cursor = resolver.query(uri, new String[]{ImageColumns.ORIENTATION},
                    null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                orientation = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orientation;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        accountManager = AccountContext.getAccountManager();
        if (accountManager == null || !accountManager.isAuthorized()) {
            Logger.debug("UserInformationActivity", "mAccountManager is null or is not authorized!");
            // Toasts are switched on just for this message, and the previous global setting is
            // restored right after.
            boolean prevState = UiHelper.toastEnabled;
            UiHelper.toastEnabled = true;
            UiHelper.showToastResource(this, R.string.not_login, true);
            UiHelper.toastEnabled = prevState;
            finish();
            return;
        }
        initData();
        initViews(contentView);
        bindUserInfo(accountInfo);
        uploadUserInfo(userName, ticket);

		// Every key registered here has a matching removeListener call in onDestroy.
		NotificationCenter.getInstance().addListener("Logout",
				notificationListener);
		NotificationCenter.getInstance().addListener("getUserinfo",
				notificationListener);
		NotificationCenter.getInstance().addListener("updateUserImg",
				notificationListener);
		NotificationCenter.getInstance().addListener("uploadUserinfo",
				notificationListener);
		NotificationCenter.getInstance().addListener("bindName",
				notificationListener);

        NotificationCenter.getInstance().addListener(UpdateStatus.class, updateListener);
        NotificationCenter.getInstance().addListener("getspaceinfo",
                notificationListener);
    }

    @Override
    protected void onRightTitleInflated(View view) {
        final ImageButton rightBtn = (ImageButton) view.findViewById(R.id.more_ib);
        rightBtn.setOnClickListener(new DropDownOpenListener(this, rightBtn));
    }

    /**
     * A null info is logged and ignored. Otherwise it replaces accountInfo, and each empty text
     * field shows the unfilled placeholder.
     */
    void bindUserInfo(AccountInfo info) {
        if (info == null) {
            Logger.warn(UserInformationActivity.class.getSimpleName(),
                    "init user info error because userinfo is null!");
            return;
        }
        String unfill = getResources().getString(R.string.user_info_unfill_title);
        String nullTip = getResources().getString(R.string.user_info_null_title);
        accountInfo = info;
        // set head icon
        if (TextUtils.isEmpty(accountInfo.headIconUrl)) {
            headIconView.setImageResource(R.drawable.ic_moren_small);
        } else {
            headIconView.loadImage(accountInfo.headIconUrl, imageLoader);
        }
        // set nick name
        nickNameTv.setText(TextUtils.isEmpty(info.nickName) ? unfill : info.nickName);
        // set sex
        if (!TextUtils.isEmpty(info.gender)) {
            String sexStr = unfill;
            if (info.gender.equals("1")) {
                sexStr = getString(R.string.male);
            } else if (info.gender.equals("2")) {
                sexStr = getString(R.string.female);
            }
            sexTv.setText(sexStr);
        }
        // set birthday
        Logger.info("UserInformationActivity", "birthday IS " + info.birthday);
        birthdayTv.setText(TextUtils.isEmpty(info.birthday) ? unfill : info.birthday);

        // Register type 2 hides the mail row and type 3 the phone row; every branch hides the id
        // row.
        if (info.registerType == 2) {
            findViewById(R.id.user_info_mail_rl).setEnabled(false);
            findViewById(R.id.user_info_id_rl).setVisibility(View.GONE);
            findViewById(R.id.user_info_mail_rl).setVisibility(View.GONE);
        } else if (info.registerType == 3) {
            findViewById(R.id.user_info_phone_rl).setEnabled(false);
            findViewById(R.id.user_info_id_rl).setVisibility(View.GONE);
            findViewById(R.id.user_info_phone_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_info_id_rl).setEnabled(false);
            findViewById(R.id.user_info_id_rl).setVisibility(View.GONE);
        }

        phoneTv.setText(TextUtils.isEmpty(info.phone) ? unfill : info.phone);
        mailTv.setText(TextUtils.isEmpty(info.email) ? unfill : info.email);
        // set id
        idTv.setText(TextUtils.isEmpty(String.valueOf(info.accountId)) ? nullTip : String.valueOf(info.accountId));
    }

    /**
     * Only a failure to start is reported here; the request carries accountManager along with the
     * name and ticket.
     */
    void uploadUserInfo(String userName, String ticket) {
        UserInfoRequest request = new UserInfoRequest(accountManager, userName, ticket);
        RequestRunner runner = new RequestRunner(request);
        if (!runner.execute()) {
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }

    void setAboutNewVisible(boolean hasNew) {
        if (hasNew) {
            aboutNewView.setVisibility(View.VISIBLE);
        } else {
            aboutNewView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onTitleReady() {
        setBackButtonVisible(true);
        setTitleResId(R.string.user_info_bar_title);
        setTitleIcon((Drawable) null);
    }

    @SuppressLint("InflateParams")
    protected PopupWindow inflateContent() {
        View dropContent = LayoutInflater.from(this).inflate(R.layout.view_feedback_menu, null);
        int screenWidth = DisplayUtil.getScreenWidth(this);
        PopupWindow menuWindow = new PopupWindow(dropContent, screenWidth, DisplayUtil.dpToPx(this, 50.0F));
        menuWindow.setFocusable(true);
        menuWindow.setOutsideTouchable(true);
        menuWindow.setBackgroundDrawable(new ColorDrawable());
        TextView modifyPwdTv = (TextView) dropContent.findViewById(R.id.outbox_tv);
        modifyPwdTv.setText(R.string.modify_password);
        View divLine = dropContent.findViewById(R.id.line);
        // Account type 0 shows the modify-password item and its divider; any other type hides
        // both. A null accountInfo keeps the layout's defaults.
        if (accountInfo != null) {
            modifyPwdTv.setVisibility(accountInfo.accountType != 0 ? View.GONE : View.VISIBLE);
            divLine.setVisibility(accountInfo.accountType != 0 ? View.GONE : View.VISIBLE);
        }
        TextView logoutTv = (TextView) dropContent.findViewById(R.id.setting_tv);
        logoutTv.setText(R.string.logout);
        // One listener handles both menu items and gets the window so it can close it.
        PopupItemClickListener itemClickListener = new PopupItemClickListener(this, menuWindow);
        modifyPwdTv.setOnClickListener(itemClickListener);
        logoutTv.setOnClickListener(itemClickListener);
        View bottom = dropContent.findViewById(R.id.bottom_line);
        bottom.setVisibility(View.VISIBLE);
        return menuWindow;
    }

    @Override
    protected int getRightTitleLayoutId() {
        return R.layout.title_bar_right_more;
    }

    /**
     * Without mounted external storage the camera writes through
     * CameraFileContentProvider.contentUri instead of a file URI to tempPhotoFile. The result
     * arrives as request code 2.
     */
    protected void takePhoto() {
        pendingBitmap = null;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri output;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                output = Uri.fromFile(tempPhotoFile);
            } else {
                output = CameraFileContentProvider.contentUri;
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            cameraIntent.putExtra("return-data", true);
            startActivityForResult(cameraIntent, 2);
        } catch (ActivityNotFoundException e) {
            Log.d("UserInformationActivity", "cannot take picture", e);
        }
    }

    /**
     * Measures free space on the data directory in whole MB. For example, 10000 blocks of 4096
     * bytes is 40960000 bytes, which is 39 MB, below 40, so it returns true.
     */
    public boolean isSdCardFull() {
        File sDcardFile = Environment.getDataDirectory();
        StatFs stat = new StatFs(sDcardFile.getPath());
        long blockSize = stat.getBlockSize();
        long avaiableBlocks = stat.getAvailableBlocks();
        int leftSize = (int) (avaiableBlocks * blockSize / 1024 / 1024);
        Logger.info("UserInformationActivity", "available memory is %d MB",
                leftSize);
        return leftSize < 40;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                case 4:
                    if (data == null) {
                        Logger.info("UserInformationActivity", "from verify data is null!");
                        checkingBind = false;
                        return;
                    }
                    String account = data.getStringExtra("account");
                    int type = data.getIntExtra("type", -1);
                    // The early returns in this branch clear checkingBind themselves because they
                    // skip the reset further down.
                    if (TextUtils.isEmpty(account) && type != -1) {
                        Logger.info("UserInformationActivity", "back date is error");
                        checkingBind = false;
                        return;
                    }
                    // When the verify result arrives while the edit page is showing, the view
                    // returns to the profile page before the new contact is written.
                    if (viewSwitcher.getCurrentView() == nextView) {
                        setTitleResId(R.string.user_info_bar_title);
                        viewSwitcher.showPrevious();
                    }
                    updateContact(account, type);
                    break;
                case 3:
                    try {
                        Uri uri = data.getData();
                        // The gallery image goes to crop with request code 5, using its MediaStore
                        // orientation; any exception is logged and nothing else happens.
                        if (uri != null) {
                            CropImageUIActivity.startCropActivity(this, 5,
                                    data.getData(), null, getImageOrientation(uri), 1, DisplayUtil.dpToPx(this, 288));
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                    break;
                case 2:
                    // Camera output is cropped only if the temp file exists, with orientation 0
                    // and the file itself passed along.
                    if (tempPhotoFile.exists()) {
                        Uri uri = Uri.fromFile(tempPhotoFile);
                        CropImageUIActivity.startCropActivity(this, 5,
                                uri, tempPhotoFile, 0, 1, DisplayUtil.dpToPx(this, 288));
                    }
                    break;
                case 5:
                    Bundle extras = data.getExtras();
                    if (extras == null) {
                        UiHelper.showToastResource(this, R.string.save_head_img_fail, false);
                        return;
                    }
                    imagePath = extras.getString("imagePath");
                    if (TextUtils.isEmpty(imagePath)) {
                        UiHelper.showToastResource(this, R.string.save_head_img_fail, false);
                        return;
                    }
                    // The cropped path is stored in imagePath, and an empty message reaches the
                    // handler made in initData after 200 ms.
                    Message msg = handler.obtainMessage();
                    handler.sendMessageDelayed(msg, 200);
                    break;
            }
        }
        // Clears the bind guard for any result code of the verify request, including a cancel.
        if (requestCode == 4) {
            checkingBind = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // hide soft input
        UiHelper.hideKeyboardIfFocused(this);
        // Back from the edit page returns to the profile page and its title instead of leaving the
        // activity.
        if (viewSwitcher.getCurrentView() == nextView) {
            setTitleResId(R.string.user_info_bar_title);
            viewSwitcher.showPrevious();
            return;
        } else if (viewSwitcher.getCurrentView() == infoView) {
            setContentView(nextView);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Logger.debug("UserInformationActivity", "onClick");
        long currClickTime = System.currentTimeMillis();
        if (currClickTime - lastClickTime < 1000L) return;
        lastClickTime = currClickTime;
        final Resources resources = getResources();
        String[] result;
        switch (view.getId()) {
            case R.id.account_manage_verify_btn: // verify account
                startAutoVerify();
                break;
            case R.id.user_info_nickname_rl: // edit nick name
                editValue = accountInfo.nickName;
                // A ViewStub can be inflated only once, so the null check keeps later edits
                // reusing the same page.
                if (nextView == null) {
                    nextStub.setLayoutResource(R.layout.view_user_info_next_stub);
                    nextView = nextStub.inflate();
                }
                viewSwitcher.showNext();
                result = resources
                        .getStringArray(R.array.user_info_next_nickname);
                showNextPage(result);
                break;
            case R.id.user_info_mail_rl: // edit mail
                editValue = accountInfo.email;
                if (nextView == null) {
                    nextStub.setLayoutResource(R.layout.view_user_info_next_stub);
                    nextView = nextStub.inflate();
                }
                viewSwitcher.showNext();
                result = resources.getStringArray(R.array.user_info_next_mail);
                showNextPage(result);
                break;
            case R.id.user_info_phone_rl: // edit phone
                editValue = accountInfo.phone;
                if (nextView == null) {
                    nextStub.setLayoutResource(R.layout.view_user_info_next_stub);
                    nextView = nextStub.inflate();
                }
                viewSwitcher.showNext();
                result = resources.getStringArray(R.array.user_info_next_phone);
                showNextPage(result);
                break;
            case R.id.head_icon_riv:
                showHeadIconDialog();
                break;
            case R.id.user_info_sex_rl: // edit sex
                showSexDialog();
                break;
            case R.id.user_info_brithday_rl: // edit birthday
                showBirthdayPicker();
                break;
            case R.id.user_info_about_rl: // read about
                openAbout();
                break;
        }
    }

    /**
     * Removes every key added in initContent.
     */
    @Override
    protected void onDestroy() {
		NotificationCenter.getInstance().removeListener("Logout",
				notificationListener);
		NotificationCenter.getInstance().removeListener("getUserinfo",
				notificationListener);
		NotificationCenter.getInstance().removeListener("updateUserImg",
				notificationListener);
		NotificationCenter.getInstance().removeListener("uploadUserinfo",
				notificationListener);
		NotificationCenter.getInstance().removeListener("bindName",
				notificationListener);
		NotificationCenter.getInstance().removeListener("getspaceinfo",
				notificationListener);
		NotificationCenter.getInstance().removeListener(UpdateStatus.class,
                updateListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        long current = System.currentTimeMillis();
        if ((current - lastRefreshTime) >= 120000L) {
            boolean success = requestSpaceInfo();
            if (success) {
                lastRefreshTime = current;
            }
        }
        refreshAboutNew();
        if (!verified) {
            boolean prevState = verified;
            if (accountInfo != null) {
                verified = accountInfo.verifyStatus;
                SpaceInfo spaceInfo = accountInfo.spaceInfo;
                usedSpace = spaceInfo.usedspace;
                // Only a positive server quota replaces allSpace, as in initData.
                if (spaceInfo.allsapce > 0) {
                    allSpace = spaceInfo.allsapce;
                }
            }
            if (prevState != verified) {
                refreshStorageInfo();
            }
        }
    }
}
