/*
 * Runs the account registration screen: the user picks an account type, enters an account and a
 * password twice, accepts the agreement and submits, and the server reply comes back through
 * NotificationCenter listeners. The selected type lives only in the type button's text, so
 * isPhoneType, isEmailType and isIdType compare that text with string resources, and
 * updateInputForType reshapes the form to match. afterTextChanged and the agreement checkbox keep
 * the register button enabled only while all three fields are filled and the agreement is checked.
 * Alongside registration the screen fetches and saves e-card data keyed by device id, then
 * navigateAfterRegister closes the login flow and opens the next step.
 */
package com.ralsadex.account.activity.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.card.DeviceInfo;
import com.ralsadex.account.activity.card.EcardUtil;
import com.ralsadex.account.activity.card.EcardXmlStore;
import com.ralsadex.account.activity.card.GetEcardInfoProvider;
import com.ralsadex.account.activity.card.SaveEcardInfoProvider;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.register.id.IdListProvider;
import com.ralsadex.account.activity.register.id.IdListResult;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.SelectDialog;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ActiveRequest;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Register activity.
 */
public class RegisterActivity extends TitleBaseActivity implements
        TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    private final String tag = "RegisterActivity";
    TextView agreementTextView;
    TextView prefixTextView;
    View twoSpaceView;
    TextView generateIdTextView;
    TextView registerTipTextView;
    EditText accountEditText;
    Button accountTypeButton;
    Button registerButton;
    private CheckBox showPasswordCheckbox;
    private CheckBox agreementCheckbox;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private List<String> accountTypeList = new ArrayList<String>();
    /**
     * Hints by index: 0 is the phone hint and 1 the email hint; inflateContent uses
     * accountTypeHintIndex, which starts at 0, to set the first hint.
     */
    private int[] accountTypeHint = new int[] {R.string.hint_input_phone, R.string.register_email_hint};

    private int accountTypeHintIndex;

    /**
     * Number of suggested IDs per page of the suggestion dialog, passed to splitIntoGroups as the
     * group size.
     */
    int clomNum = 3; // 每组显示的ID数

    boolean isShowSuggest = false;
    /**
     * Holds the most recently received suggestion list; it is overwritten by every suggestion
     * response, including with null.
     */
    List<String> msuggestId = null; // 保存获取到的所有推荐ID

    /**
     * One listener object serves both the "Register" and "fetchIDS" keys; the two e-card keys
     * share ecardListener. All four are added in initContent and removed in onDestroy.
     */
    private KeyedListener<ResponseData> registerListener = new RegisterNotificationListener(this);

    private KeyedListener<ResponseData> ecardListener = new EcardInfoListener(this);

    String userId;
    String deviceId;
    String deviceModel;
    boolean ecardBound = false;
    boolean ecardActivated = false;
    DeviceInfo cardHelper;
    AccountHelper registerSession;
    /**
     * Holds the running e-card request, or null once a request could not be started.
     */
    ActiveRequest requestTask = null;
    /**
     * Time of the last click that onClick accepted, used to drop clicks that follow within one
     * second.
     */
    long lastClickTime;

    AccountManager2 accountManager;
    String ecardDir;
    /**
     * Directory under the app's private data dir where ecardInfo.dat is kept; built and created in
     * inflateContent.
     */
    String pendingEcardId;
    /**
     * Path of the hidden copy on external storage, or null when external storage was not mounted
     * when the screen was built.
     */
    String externalInfoPath;
    String ecardInfoPath;

    /**
     * Records the activation three ways (EcardUtil, this field and the preference key) before the
     * toast and navigation, so later checks such as registerEcard's EcardUtil.isActivated see it.
     */
    protected void onEcardActivated() {
        EcardUtil.markActivated(this);
        ecardActivated = true;
        UserCenterPrefs.putBoolean(this, "mark_ecard_activated_success", ecardActivated);
        UiHelper.showToastResource(this, R.string.ecard_network_save_ok, false);
        navigateAfterRegister();
    }

    protected void onEcardIdle() {

    }

    /**
     * Writes the same three-value record (device id, model, e-card id) to the private file and,
     * when external storage was available at setup, to the external copy as well.
     */
    protected void saveEcardInfo(String ecardId) {
        String[] userInfo = new String[] {deviceId, deviceModel, ecardId};
        EcardXmlStore.writeUserCard(ecardInfoPath, userInfo);
        if (externalInfoPath != null) {
            EcardXmlStore.writeUserCard(externalInfoPath, userInfo);
        }
    }

    /**
     * Splits origList into consecutive groups of partitionSize, with a shorter final group when
     * the size doesn't divide evenly. Example: 7 ids with size 3 give remainder 1 and loops 3, so
     * the groups are [0,3), [3,6) and [6,7). An empty list gives no groups. partitionSize must be
     * greater than zero. The groups are subList views of origList, not copies.
     */
    private List<List<String>> splitIntoGroups(List<String> origList, int partitionSize) {
        final List<List<String>> partitions = new ArrayList<List<String>>();
        final int loops;
        final int remainder = origList.size() % partitionSize;
        if (remainder > 0) {
            loops = origList.size() / partitionSize + 1;
        } else {
            loops = origList.size() / partitionSize;
        }
        for (int i = 1; i <= loops; i++) {
            if (0 == remainder) {
                partitions.add(origList.subList(partitionSize * (i - 1), partitionSize * (i)));
            } else if (i == loops) {
                partitions.add(origList.subList(partitionSize * (i - 1), origList.size()));
            } else {
                partitions.add(origList.subList(partitionSize * (i - 1), partitionSize * (i)));
            }
        }
        return partitions;
    }

    /**
     * Maps a server error code to a toast message; unknown codes fall back to the generic network
     * error. Code 12 (user already exists) opens the login-or-back dialog instead of picking a
     * message.
     */
    void showErrorToast(int error_code) {
        int errorRes;
        switch (error_code) {
            case 3:
                errorRes = R.string.register_error_password_format;
                break;
            case 5:
                errorRes = R.string.register_error_mail_format;
                break;
            case 6:
                errorRes = R.string.register_error_phone_format;
                break;
            case 9:
                errorRes = R.string.register_error_server_is_error;
                break;
            case 10:
                errorRes = R.string.register_error_register_fail;
                break;
            case 21:
                errorRes = R.string.register_error_type_value;
                break;
            case 4:
                errorRes = R.string.invalid_uuid;
                break;
            case 12:
                showUserExistDialog();
                errorRes = 0;
                break;
            default:
                errorRes = R.string.common_network_error;
        }
        UiHelper.showToastResource(this, errorRes, false);
    }

    /**
     * Shows the loading indicator and starts a suggestion request; both branches start the
     * request, and a non-null adapter is also told to refresh.
     */
    void refreshSuggestions(ArrayAdapter<String> adapter) {
        // 显示进度条
        UiHelper.showDefaultLoading(RegisterActivity.this);
        if (adapter != null) {
            fetchSuggestIds();
            adapter.notifyDataSetChanged();
        } else {
            fetchSuggestIds();
        }
    }

    /**
     * Casts the reply to IdListResult and opens the suggestion dialog only for a non-empty list,
     * which showSuggestDialog relies on because it reads the first group.
     */
    void handleSuggestResponse(ResponseData response) {
        msuggestId = ((IdListResult) response).ids;
        if (msuggestId != null) {
            if (msuggestId.size() != 0) {
                showSuggestDialog(msuggestId);
            } else {
                Logger.e(tag, "suggestId has no child!");
            }
        } else {
            Logger.w(tag, "suggestId is null!");
        }
    }

    /**
     * Shows the first group of ids and gives the listener every group, so it can move to the other
     * groups.
     */
    private void showSuggestDialog(List<String> suggestids) {
        List<List<String>> splitLists = splitIntoGroups(suggestids, clomNum);
        List<String> myArray = splitLists.get(0);
        IdSelectDialog mSuggestEmailDialog = new IdSelectDialog(
                RegisterActivity.this, myArray, new CyclingSelectorListener(this, splitLists));
        mSuggestEmailDialog.show();
    }

    /**
     * Compares the two passwords exactly, case included; on a mismatch it moves focus to the first
     * password field, not the confirmation.
     */
    private boolean checkPasswordsMatch(String pwd, String pwdConfirm) {
        if (!pwd.equals(pwdConfirm)) {
            UiHelper.showToastResource(this, R.string.bad_pass_again, false);
            passwordEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order password rules, then password match, then account format, and the first
     * failure shows its own toast and stops. The isPhone argument is not read; the account check
     * asks the type button directly.
     */
    private boolean validateInput(String account, String pwd, String pwdConfirm, boolean isPhone) {
        if (!validatePassword(pwd)) {
            return false;
        } else if (!checkPasswordsMatch(pwd, pwdConfirm)) {
            return false;
        }
        boolean isTrue = validateAccount(account);
        if (!isTrue) {
            return false;
        }
        return true;
    }

    /**
     * The rule depends on the selected type: phone and email use InputValidator, and an ID must be
     * at least 3 characters. If no type matches, the account is accepted.
     */
    private boolean validateAccount(String account) {
        if (isPhoneType()) {
            if (!InputValidator.isValidPhone(account)) {
                UiHelper.showToastResource(this, R.string.bad_phone, false);
                accountEditText.requestFocus();
                return false;
            }
        } else if (isIdType()) {
            if (account.length() < 3) {
                UiHelper.showToastResource(this, R.string.bad_id, false);
                accountEditText.requestFocus();
                return false;
            }
        } else if (isEmailType()) {
            if (!InputValidator.isValidEmail(account)) {
                accountEditText.requestFocus();
                UiHelper.showToastResource(this, R.string.bad_email, false);
                return false;
            }
        }
        return true;
    }

    /**
     * Index into accountTypeList, which holds email at 0 and phone at 1. The button text is set
     * first because updateInputForType reads the type back from it.
     */
    void selectAccountType(int index) {
        String currentType = accountTypeList.get(index);
        if (currentType != null) {
            accountTypeButton.setText(currentType);
            updateInputForType();
        } else {
            Logger.w(tag, "currentType is null!");
        }
    }

    /**
     * A password needs at least 8 characters and must not be made only of digits or only of ASCII
     * letters. The loop stops once both flags are false. Example: "12345678" and "abcdefgh" are
     * rejected, while "abc12345" passes; "abcdefg!" also passes, because '!' is neither a digit
     * nor a letter.
     */
    private boolean validatePassword(String pwd) {
        boolean allLetters = true;
        if (pwd.length() < 8) {
            UiHelper.showToastResource(this, R.string.bad_pass, false);
            passwordEditText.requestFocus();
            return false;
        } else {
            boolean allDigits = true;
            for (int i = 0; i < pwd.length() && (allDigits == true || allLetters == true); i++) {
                char c = pwd.charAt(i);
                if (allDigits == true && (c < '0' || c > '9'))
                    allDigits = false;
                if (allLetters == true && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))
                    allLetters = false;
            }
            if (allDigits || allLetters) {
                UiHelper.showToastResource(this, R.string.bad_pass, false);
                passwordEditText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the base class to finish this screen together with the login and home screens before
     * starting the next step. ID accounts go to the security-question screen with the typed id;
     * phone and email accounts go to the verify screen in auto and direct mode, which returns to
     * HomeActivity afterwards. The result is set to RESULT_OK before finishing.
     */
    final void navigateAfterRegister() {
        List<Class<?>> origins = new ArrayList<Class<?>>();
        origins.add(this.getClass());
        origins.add(LoginActivity.class);
        origins.add(HomeActivity.class);
        finishActivities(origins);
        if (isIdType()) {
            Intent intent = new Intent("com.ralsadex.account.intent.register.safequestion");
            intent.putExtra("id", accountEditText.getText().toString());
            intent.putExtra("register", true); // 是否来自注册界面
            startActivity(intent);
        } else {
            Intent intent = new Intent("com.ralsadex.account.intent.verify");
            intent.putExtra("auto", true);
            intent.putExtra("out", HomeActivity.class);
            intent.putExtra("register", true); // 是否来自注册界面
            intent.putExtra("direct", true);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    final void doNothing() {

    }

    /**
     * Codes sent to the server: 3 for phone, 2 for email, 1 for ID, and -1 when the button text
     * matches no type.
     */
    private int getRegisterType() {
        int type = -1;
        if (isPhoneType()) {
            type = 3;
        } else if (isEmailType()) {
            type = 2;
        } else if (isIdType()) {
            type = 1;
        }
        return type;
    }

    /**
     * 是否选择了电话类型
     */
    private boolean isPhoneType() {
        boolean selected = false;
        CharSequence currentAccountType = accountTypeButton.getText();
        if (currentAccountType != null && currentAccountType.toString()
                .equals(getString(R.string.register_phone_china))) {
            selected = true;
        }
        return selected;
    }

    /**
     * 是否选择了邮箱类型
     */
    private boolean isEmailType() {
        boolean selected = false;
        CharSequence currentAccountType = accountTypeButton.getText();
        if (currentAccountType != null && currentAccountType.toString().equals(getString(R.string.registe_mail))) {
            selected = true;
        }
        return selected;
    }

    /**
     * 是否选择了ID类型
     */
    private boolean isIdType() {
        boolean selected = false;
        CharSequence currentAccountType = accountTypeButton.getText();
        if (currentAccountType != null && currentAccountType.toString().equals(getString(R.string.registe_id))) {
            selected = true;
        }
        return selected;
    }

    final void closeActivity() {
        finish();
    }

    /**
     * Only the start of the request is checked here; if it cannot start, the loading indicator is
     * dismissed and a network error toast is shown.
     */
    private void fetchSuggestIds() {
        // 显示进度条
        UiHelper.showDefaultLoading(this);
        IdListProvider listProvider = new IdListProvider();
        RequestRunner runner = new RequestRunner(listProvider);
        if (!runner.execute()) {
            UiHelper.dismissLoading();
            UiHelper.showToastResource(this, R.string.common_network_error, false);
        }
    }

    /**
     * Lists the names from accountTypeList; ChoiceClickListener gets the choice and can apply it
     * through selectAccountType.
     */
    private void showTypeDialog() {
        SelectDialog typeDialog = new SelectDialog(RegisterActivity.this);
        typeDialog.setTitleText(getString(R.string.registe_type));

        // 设置分割线颜色
        typeDialog.setDividerColor(getResources().getColor(R.color.grey_line));
        typeDialog.setCancelable(true);
        typeDialog.setItems(
                accountTypeList.toArray(new String[accountTypeList.size()]),
                new ChoiceClickListener(this));
        typeDialog.show();
    }

    /**
     * Checks the network first, so no validation toast appears while offline. The AccountHelper is
     * created on first use and kept for later attempts. The loading indicator stays up once
     * register() starts; it is dismissed here only when the call returns false.
     */
    private void submitRegister() {
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            Logger.e(tag, "when press register button  NetWork is inAvailable");
            UiHelper.showToastResource(RegisterActivity.this, R.string.none_network_toast, false);
            return;
        }
        String account = accountEditText.getText().toString();
        String pwd = passwordEditText.getText().toString();
        String pwdConfirm = passwordConfirmEditText.getText().toString();
        int type = getRegisterType();
        if (validateInput(account, pwd, pwdConfirm, isPhoneType())) {
            if (registerSession == null) {
                registerSession = new AccountHelper();
            }
            UiHelper.showDefaultLoading(this);
            if (!registerSession.register(account, type, pwd)) {
                Logger.e(tag, "register is fail!");
                UiHelper.dismissLoading();
                UiHelper.showToastResource(RegisterActivity.this, R.string.none_network_toast, false);
            }
        }
    }

    /**
     * Every type switch clears both password fields and the account text, so no input carries over
     * between types. Phone shows the prefix and tip and uses numeric input. Email hides the extras
     * and uses email text input. ID hides the keyboard and cursor and routes taps on the account
     * field to onClick, where they fetch suggested IDs instead of allowing typing.
     */
    private void updateInputForType() {
        boolean isPhoneType = isPhoneType();
        boolean isEmailType = isEmailType();
        boolean isIdType = isIdType();
        UiHelper.hideKeyboard(this, accountEditText.getWindowToken());
        passwordEditText.setText("");
        passwordConfirmEditText.setText("");
        if (isPhoneType) {
            accountEditText.setHint(R.string.hint_input_phone);
            twoSpaceView.setVisibility(View.VISIBLE);
            prefixTextView.setVisibility(View.VISIBLE);
            registerTipTextView.setVisibility(View.VISIBLE);
            generateIdTextView.setVisibility(View.GONE);
            registerTipTextView.setText(getString(R.string.only_in_china));
            accountEditText.setFocusable(true);
            accountEditText.setFocusableInTouchMode(true);
            accountEditText.setCursorVisible(true);
            accountEditText.requestFocus();
            accountEditText.setText("");
            accountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            UiHelper.toggleSoftKeyboard(this, accountEditText);
        }
        if (isEmailType) {
            accountEditText.setHint(R.string.register_email_hint);
            prefixTextView.setVisibility(View.GONE);
            twoSpaceView.setVisibility(View.GONE);
            generateIdTextView.setVisibility(View.GONE);
            registerTipTextView.setVisibility(View.GONE);
            accountEditText.setCursorVisible(true);
            accountEditText.requestFocus();
            accountEditText.setText("");
            accountEditText.setOnClickListener(null);
            accountEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            UiHelper.toggleSoftKeyboard(this, accountEditText);
        }
        if (isIdType) {
            accountEditText.setHint(R.string.register_id_hint);
            prefixTextView.setVisibility(View.GONE);
            twoSpaceView.setVisibility(View.GONE);
            registerTipTextView.setVisibility(View.VISIBLE);
            registerTipTextView.setText(getString(R.string.register_id_tip));
            generateIdTextView.setVisibility(View.VISIBLE);
            generateIdTextView
                    .setOnClickListener(new GenerateIdClickListener(
                            this));
            accountEditText.setText("");
            accountEditText.setOnClickListener(this);
            UiHelper.hideKeyboard(this, accountEditText.getWindowToken());
            accountEditText.setCursorVisible(false);
        }
        // select text
        int selectionStart = accountEditText.getSelectionStart();
        int selectionEnd = accountEditText.getSelectionEnd();
        Selection.setSelection(accountEditText.getEditableText(), selectionStart, selectionEnd);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        inflateContent();
        NotificationCenter.getInstance().addListener("getEcardInfo", ecardListener);
        NotificationCenter.getInstance().addListener("saveEcardInfo", ecardListener);
        fetchEcardInfo();
        NotificationCenter.getInstance().addListener("Register", registerListener);
        NotificationCenter.getInstance().addListener("fetchIDS", registerListener);

    }

    @Override
    protected void onRightTitleInflated(View rightTitle) {
        TextView loginTextView = (TextView) rightTitle.findViewById(R.id.right_tv);
        loginTextView.setText(getResources().getString(R.string.login_account));
        loginTextView.setOnClickListener(this);
    }

    /**
     * A TextView is used to build the message and title text at their font sizes. The positive
     * button reads "login", the negative "back", and ConfirmClickListener handles the choice.
     */
    private void showUserExistDialog() {
        TextView textView = new TextView(this);
        textView.setText(getText(R.string.login_user_exist));
        textView.setTextSize(14);
        CharSequence msg = textView.getText();

        textView.setText(R.string.waring);
        textView.setTextSize(18);
        CharSequence title = textView.getText();

        CharSequence negativeText = getText(R.string.back);

        ConfirmDialogHelper.showDialog(this, title, R.drawable.ic_warning, msg,
                getText(R.string.login), negativeText, new ConfirmClickListener(this));
    }

    @Override
    protected void onTitleReady() {
        setTitleResId(R.string.registe_title);
        setTitleIcon((Drawable) null);
        setBackButtonVisible(true);
    }

    @Override
    protected int getRightTitleLayoutId() {
        return R.layout.title_bar_resigeter_right_view;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Runs for changes in any of the three fields. The button is enabled only when the account,
     * password and confirmation are non-empty and the agreement box is checked.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(accountEditText.getText().toString())
                || TextUtils.isEmpty(passwordEditText.getText().toString())
                || TextUtils.isEmpty(passwordConfirmEditText.getText().toString())
                || !agreementCheckbox.isChecked()) {
            disableRegisterButton();
        } else {
            enableRegisterButton();
        }
    }

    public void inflateContent() {

        // The agreement text opens the service terms through onClick.
        agreementTextView = (TextView) findViewById(R.id.cb_tv);

        agreementTextView.setOnClickListener(this);

        prefixTextView = (TextView) findViewById(R.id.prefix_tv);
        twoSpaceView = findViewById(R.id.line_view);
        generateIdTextView = (TextView) findViewById(R.id.genrate_id_tv);
        registerTipTextView = (TextView) findViewById(R.id.register_tip_tv);
        accountEditText = (EditText) findViewById(R.id.register_account_input_et);
        accountEditText.addTextChangedListener(this);
        accountTypeButton = (Button) findViewById(R.id.register_type_spinner);
        registerButton = (Button) findViewById(R.id.register_btn);
        // Only email and phone are offered in the type dialog, in that order, which
        // selectAccountType's indexes follow.
        accountTypeList.add(getString(R.string.registe_mail));
        accountTypeList.add(getString(R.string.register_phone_china));

        // default show email or phone
        accountEditText.setHint(accountTypeHint[accountTypeHintIndex]);
        // All three views share the debounced onClick.
        int[] widgets = {
                R.id.register_btn,
                R.id.register_type_spinner,
                R.id.register_account_input_et};
        for (int widget : widgets) {
            findViewById(widget).setOnClickListener(
                    this);
        }

        showPasswordCheckbox = (CheckBox) findViewById(R.id.ck_show_pass);
        showPasswordCheckbox.setOnCheckedChangeListener(this);
        agreementCheckbox = (CheckBox) findViewById(R.id.ck_privacy);
        agreementCheckbox.setOnClickListener(this);
        agreementCheckbox.setOnCheckedChangeListener(this);
        // Starts disabled, since the fields are empty.
        disableRegisterButton();
        passwordEditText = (EditText) findViewById(R.id.register_pwd_et);
        passwordConfirmEditText = (EditText) findViewById(R.id.register_confirm_pwd_et);
        passwordEditText.addTextChangedListener(this);
        passwordConfirmEditText.addTextChangedListener(this);
        passwordConfirmEditText.setOnEditorActionListener(this);
        // Must come after the password fields and the agreement checkbox are found: it clears text
        // in watched fields, which fires afterTextChanged, and that reads all three fields and the
        // checkbox.
        updateInputForType();
        cardHelper = new DeviceInfo(this);
        deviceId = cardHelper.getDeviceImei();
        deviceModel = Build.MODEL;
        accountManager = AccountContext.getAccountManager();

        // Creates the private e-card directory if it is missing; a failed mkdirs is only logged.
        ecardDir = this.getApplicationInfo().dataDir + "/ecard/";
        File temp = new File(ecardDir);
        if (!temp.exists()) {
            final boolean created = temp.mkdirs();
            Logger.d(tag, "Make dir is %b", created);
        }
        ecardInfoPath = ecardDir + "ecardInfo.dat";
        // The external copy is chosen once here; if storage is mounted later, saveEcardInfo still
        // writes only the private file.
        boolean external = EcardUtil.isExternalStorageMounted();
        if (external) {
            File xmlDir = Environment.getExternalStorageDirectory();
            StringBuilder xmlPath = new StringBuilder();
            xmlPath.append(xmlDir).append("/.ecardInfo.dat");
            externalInfoPath = xmlPath.toString();
        } else {
            externalInfoPath = null;
        }
    }

    /**
     * Toggling "show password" switches both password fields between visible and hidden text,
     * saving and restoring each field's selection around setInputType so the cursor keeps its
     * place. The agreement box enables or disables the register button only when all three fields
     * are filled; otherwise it returns and the button stays disabled.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        switch (id) {
            case R.id.ck_show_pass:
                if (b) {
                    int selectionStart = passwordEditText.getSelectionStart();
                    int selectionEnd = passwordEditText.getSelectionEnd();
                    // 如果选中，显示密码
                    passwordEditText
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Selection.setSelection(passwordEditText.getEditableText(), selectionStart, selectionEnd);

                    selectionStart = passwordConfirmEditText.getSelectionStart();
                    selectionEnd = passwordConfirmEditText.getSelectionEnd();
                    // 如果选中，显示密码
                    passwordConfirmEditText
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Selection.setSelection(passwordConfirmEditText.getEditableText(), selectionStart, selectionEnd);
                } else {
                    int selectionStart = passwordEditText.getSelectionStart();
                    int selectionEnd = passwordEditText.getSelectionEnd();
                    // 未选中，隐藏密码
                    passwordEditText
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Selection.setSelection(passwordEditText.getEditableText(), selectionStart, selectionEnd);

                    selectionStart = passwordConfirmEditText.getSelectionStart();
                    selectionEnd = passwordConfirmEditText.getSelectionEnd();
                    passwordConfirmEditText
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Selection.setSelection(passwordConfirmEditText.getEditableText(), selectionStart, selectionEnd);
                }
                break;
            case R.id.ck_privacy:
                if (TextUtils.isEmpty(accountEditText.getText().toString())
                        || TextUtils.isEmpty(passwordEditText.getText().toString())
                        || TextUtils.isEmpty(passwordConfirmEditText
                        .getText().toString())) {
                    return;
                }
                if (!b) {
                    disableRegisterButton();
                } else {
                    enableRegisterButton();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Clicks on any of these views within 1000 ms of the last accepted click are ignored. Example:
     * a click at t=500 ms after one at t=0 is dropped, and lastClickTime stays 0. The right title
     * "login" link just closes this screen.
     */
    @Override
    public void onClick(View v) {
        Logger.d(tag, "onClick");
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTime;
        switch (v.getId()) {
            case R.id.right_tv:
                closeActivity();
                break;
            case R.id.register_btn:
                submitRegister();
                break;

            case R.id.register_type_spinner:
                showTypeDialog();
                break;
            // Only in ID mode does tapping the account field fetch suggested IDs; in the other
            // modes the tap has no effect here.
            case R.id.register_account_input_et:
                if (isIdType()) {
                    UiHelper.hideKeyboard(this, accountEditText.getWindowToken());
                    refreshSuggestions(null);
                }
                break;
            case R.id.cb_tv:
                openPrivacyPage("service");
                break;
            default:
                break;
        }
    }

    /**
     * The "chosedUI" extra tells UserPrivacyActivity which page to load.
     */
    void openPrivacyPage(String type) {
        /**
         * value of key "chosedUI": service or privacy 服务条款 || 隐私条款
         */
        Intent ni = new Intent("com.ralsadex.account.intent.privacy");
        ni.putExtra("chosedUI", type);
        startActivity(ni);
    }

    private void disableRegisterButton() {
        registerButton.setBackgroundResource(R.drawable.blue_button_disabled);
        registerButton.setEnabled(false);
        registerButton.setTextColor(getResources().getColor(R.color.gray_highlight_text));
    }

    private void enableRegisterButton() {
        registerButton.setBackgroundResource(R.drawable.blue_button_selector);
        registerButton.setEnabled(true);
        registerButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Queries e-card info for this device at startup; if the request cannot start, the task is
     * cleared and a network toast is shown.
     */
    private void fetchEcardInfo() {
        GetEcardInfoProvider task = new GetEcardInfoProvider(deviceId);
        requestTask = new RequestRunner(task);
        if (!requestTask.execute()) {
            requestTask = null;
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }

    /**
     * Skips the save request when the e-card is already activated on this device or bound to the
     * account, and goes straight on. If the save request cannot start, registration still
     * continues to the next step, so an e-card failure never blocks it.
     */
    final void registerEcard() {
        boolean activated = EcardUtil.isActivated(this) || ecardBound;
        if (activated) {
            navigateAfterRegister();
            return;
        }
        SaveEcardInfoProvider taskSave = new SaveEcardInfoProvider(userId,
                deviceId, deviceModel);
        requestTask = new RequestRunner(taskSave);
        if (!requestTask.execute()) {
            requestTask = null;
            navigateAfterRegister();
        } else {
            UiHelper.showDefaultLoading(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes all four listeners added in initContent so NotificationCenter no longer holds
        // this activity.
        NotificationCenter.getInstance().removeListener("Register", registerListener);
        NotificationCenter.getInstance().removeListener("fetchIDS", registerListener);
        NotificationCenter.getInstance().removeListener("saveEcardInfo", ecardListener);
        NotificationCenter.getInstance().removeListener("getEcardInfo", ecardListener);
        super.onDestroy();
    }

    /**
     * Fires from the confirmation field on the Done action or an Enter key-down, and calls
     * submitRegister directly. It ignores the register button's enabled state and the click
     * debounce, but submitRegister still runs its own checks.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event
                .getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            submitRegister();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from request code 1 with RESULT_OK also closes this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
