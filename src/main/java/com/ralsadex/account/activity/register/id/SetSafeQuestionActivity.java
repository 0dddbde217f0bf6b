/*
 * Lets a user pick two security questions from a resource array, answer them, and submit the
 * result. Each pick from a SelectDialog narrows currentQuestions through excludeQuestion, so the
 * next dialog omits it. A TextWatcher on all four fields enables confirm only when both titles
 * match the array and both answers are non-empty. Confirm checks answer lengths, builds the ids
 * and a comma-joined answer string, and runs SetSafeQuestionProvider. The result returns on
 * "setRegisterSQ", subscribed in initContent and removed in onDestroy, and SetSafeQuestionListener
 * then calls setWaiting and inflateContent.
 */
package com.ralsadex.account.activity.register.id;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.SelectDialog;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册后首次设置安全问题类
 * <p/>
 */
public class SetSafeQuestionActivity extends TitleBaseActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    TextView titleView;//界面顶栏标题
    Button confirmButton;//确定按钮
    TextView tipView;//提示
    LinearLayout idLayout;

    TextView firstQuestionView;//第一个安全问题标题
    TextView secondQuestionView;//第二个安全问题标题
    EditText firstAnswerEdit;//第一个问题答案编辑
    EditText secondAnswerEdit;//第二个问题答案编辑
    /**
     * The list the next question dialog shows. It starts as allQuestions and after each pick
     * becomes allQuestions minus the question picked last.
     */
    String[] currentQuestions;
    String[] allQuestions;
    AccountManager2 sessionManager;

    SelectDialog firstDialog;//第一个问题的选择对话框
    SelectDialog secondDialog;//第二个问题的选择对话框

    /**
     * Read from the "register" intent extra. When it is true, inflateContent publishes
     * RegisterFlowOver.
     */
    boolean fromRegister;

    /**
     * The same instance must be passed to subscribe and to unsubscribe so that it can be removed.
     */
    private KeyedListener<ResponseData> notificationListener = new SetSafeQuestionListener(this);//网络请求监听



    /**
     * 根据返回错误类型，显示错误提示信息
     *
     * @param ret
     */
    void showError(int ret) {
        // Any negative code maps to the network error, including -4 from a parse failure. Codes 45
        // to 48 map to specific messages, and 48 is what SetSafeQuestionProvider.parseJson returns
        // for status 0. Any other code, such as 1, gives message id 0.
        int messageId = ret < 0 ? R.string.common_network_error :
                ret == 45 ? R.string.safe_question_error :
                        ret == 46 ? R.string.answer_format_error :
                                ret == 47 ? R.string.invalid_token :
                                        ret == 48 ? R.string.set_sq_fail : 0;
        UiHelper.showToastResource(this, messageId, false);
    }

    /**
     * 设置和保存安全问题
     *
     * @param name  账号名
     * @param token 回话Token
     * @param qids  问题IDs
     * @param asw   答案
     */
    private void submitAnswers(String name, String token, String qids, String asw) {
        // Loading is shown before the request. SetSafeQuestionListener dismisses it when the
        // result arrives, and the failed-start branch below dismisses it otherwise.
        UiHelper.showDefaultLoading(this);//进度条

        SetSafeQuestionProvider provider = new SetSafeQuestionProvider(name, token, qids, asw);//设置安全问题的请求

        RequestRunner runner = new RequestRunner(provider);
        // When the runner cannot start, the loading dialog is dismissed and a no-network toast is shown.
        if (!runner.start()) {
            UiHelper.dismissLoading();
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }


    /**
     * SetSafeQuestionListener sets this true on success just before inflateContent leaves the
     * screen.
     */
    void setWaiting(boolean waiting) {
        sessionManager.setVerifyStatus(waiting);
    }


    /**
     * 关闭等待框，跳转到账户管理页面
     */
    final void inflateContent() {
        // Opens the management screen through the implicit action intent. RegisterFlowOver is
        // published only when the screen came from registration. It then returns RESULT_OK and
        // finishes. This runs both on success and on back press.
        UiHelper.dismissLoading();

        Intent intent = new Intent("com.ralsadex.account.intent.manage");
        startActivity(intent);

        if (fromRegister) {
            NotificationCenter.getInstance().publish("RegisterFlowOver", "1");
        }

        this.setResult(RESULT_OK);
        finish();
    }

    private void initViews() {

        Resources res = getResources();
        int questionColors = res.getColor(R.color.blue_main);
        firstQuestionView = (TextView) findViewById(R.id.verify_question_1_tv);//第一个问题
        firstQuestionView.setText(res.getString(R.string.set_sq_tip1));
        firstQuestionView.setTextColor(questionColors);
        firstQuestionView.setOnClickListener(this);
        secondQuestionView = (TextView) findViewById(R.id.verify_question_2_tv);//第二个问题
        secondQuestionView.setText(res.getString(R.string.set_sq_tip2));
        secondQuestionView.setTextColor(questionColors);
        secondQuestionView.setOnClickListener(this);
        idLayout = (LinearLayout) findViewById(R.id.verify_id_ll);
        // The id section is hidden because this screen only collects questions and answers.
        idLayout.setVisibility(View.GONE);


        titleView = (TextView) findViewById(R.id.question_answer_tv);
        titleView.setText(res.getString(R.string.set_sq_title));


        confirmButton = (Button) findViewById(R.id.verify_go_btn);
        confirmButton.setText(res.getString(R.string.ok));
        // Confirm starts disabled, and only onTextChanged turns it back on.
        disableConfirmButton();
        confirmButton.setOnClickListener(this);
        firstAnswerEdit = (EditText) findViewById(R.id.verify_answer_1_et);
        secondAnswerEdit = (EditText) findViewById(R.id.verify_answer_2_et);
        firstAnswerEdit.setHint(res.getString(R.string.set_sq_answer_hint));
        secondAnswerEdit.setHint(res.getString(R.string.set_sq_answer_hint));
        firstAnswerEdit.setOnEditorActionListener(this);
        secondAnswerEdit.setOnEditorActionListener(this);

        firstAnswerEdit.addTextChangedListener(this);
        secondAnswerEdit.addTextChangedListener(this);
        // The question title views are watched too, because a dialog pick calls setText on them
        // and that must re-check the button state.
        firstQuestionView.addTextChangedListener(this);
        secondQuestionView.addTextChangedListener(this);
        tipView = (TextView) findViewById(R.id.verify_tip_tv);
        tipView.setText(res.getString(R.string.set_sq_message));

    }

    /**
     * 显示第一个问题选择对话框
     */
    private void showFirstQuestionDialog() {
        // A new dialog is built on every tap from currentQuestions as it is at that moment, so it
        // omits the question picked last.
        firstDialog = new SelectDialog(this);
        firstDialog.setDividerColor(getResources().getColor(R.color.grey_line));
        firstDialog.setCancelable(true);
        String title = getString(R.string.choose_question);
        firstDialog.setTitleText(title);
        firstDialog.setItems(currentQuestions, new FirstQuestionClickListener(this));
        firstDialog.show();

    }

    /**
     * 显示第二个问题选择对话框
     */
    private void showSecondQuestionDialog() {
        secondDialog = new SelectDialog(this);
        secondDialog.setDividerColor(getResources().getColor(R.color.grey_line));
        secondDialog.setCancelable(true);
        String title = getString(R.string.choose_question);
        secondDialog.setTitleText(title);
        secondDialog.setItems(currentQuestions, new SecondQuestionClickListener(this));
        secondDialog.show();

    }

    /**
     * 将确认按钮设置为不可用
     */
    private void disableConfirmButton() {
        confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_disabled));
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(getResources().getColor(R.color.gray_highlight_text));
    }

    /**
     * 将确认按钮设置为可用
     */
    private void enableConfirmButton() {
        confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_selector));
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register_set_safequestion;
    }

    /**
     * @param question 查询当前问题在全部问题中的位置
     * @return 位置，找不到时为-100
     */
    int indexOfQuestion(String question) {
        // Scans the same resource array that allQuestions comes from and returns the first index
        // whose text equals the title. The third entry gives 2. A title not in the array gives
        // -100.
        String[] arrs = getResources().getStringArray(R.array.security_question_arr);
        int retValue = -100;
        if (question == null) {
            UiHelper.showLoadingDialog(R.string.pz_chosed_question, this);
        }
        for (int i = 0; i < arrs.length; i++) {
            if (question.equals(arrs[i])) {
                retValue = i;
                return retValue;
            }
        }
        return retValue;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View rootView) {
        // initViews must run first, so the views and their watchers exist before the fields below
        // are filled and the subscription is made.
        initViews();
        sessionManager = AccountContext.getSessionManager();
        fromRegister = getIntent().getBooleanExtra("register", false);
        // Question dialogs show entries from this array, so a picked title always matches an entry
        // in indexOfQuestion.
        allQuestions = getResources().getStringArray(R.array.security_question_arr);
        currentQuestions = allQuestions;
        NotificationCenter.getInstance().subscribe("setRegisterSQ", notificationListener);
    }

    /**
     * Returns a new array, in the same order, with every entry that equals exclude removed,
     * duplicates included. For example, ["A","B","C"] excluding "B" gives ["A","C"]. A null
     * exclude, or a null or empty previous, returns null.
     */
    public String[] excludeQuestion(String exclude, String[] previous) {
        List<String> left = new ArrayList<String>();
        String[] result = null;
        if (exclude == null || previous == null || previous.length <= 0)
            return result;

        for (int i = 0; i < previous.length; i++) {
            if (!exclude.equals(previous[i])) {
                left.add(previous[i]);
            }
        }
        return left.toArray(new String[0]);
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    protected void onTitleReady() {
        super.setBackButtonVisible(true);
        super.setTitleResId(R.string.set_sq_title);
        super.setTitleIcon((Drawable) null);
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onBackPressed() {
        // Going back still counts as finishing the flow: the management screen opens and RESULT_OK
        // is set before the default back handling.
        inflateContent();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_question_1_tv:
                showFirstQuestionDialog();
                break;
            case R.id.verify_question_2_tv:
                showSecondQuestionDialog();
                break;
            case R.id.verify_go_btn:

                String questionOneString = firstQuestionView.getText().toString();
                String questionTwoString = secondQuestionView.getText().toString();
                // 问题ID从100起，未选择问题时为0
                int question_1 = indexOfQuestion(questionOneString) + 100;
                int question_2 = indexOfQuestion(questionTwoString) + 100;
                // A sum of 0 means the title matched no array entry, so the user is asked to
                // select a question.
                if (question_1 != 0 && question_2 != 0) {
                    String answerOne = firstAnswerEdit.getText().toString();
                    String answerTwo = secondAnswerEdit.getText().toString();
                    if (answerOne != null && answerTwo != null && !TextUtils.isEmpty(answerOne)
                            && !TextUtils.isEmpty(answerTwo)) {

                        // Each answer must be 4 to 100 characters inclusive, so "abc" is rejected
                        // and "abcd" passes. The first answer is checked before the second, and
                        // focus moves to the field that fails.
                        if (answerOne.length() <= 3 || answerOne.length() > 100) {
                            UiHelper.showToastResource(this, R.string.bad_answer_length, false);
                            firstAnswerEdit.requestFocus();
                        } else if (answerTwo.length() <= 3 || answerTwo.length() > 100) {
                            UiHelper.showToastResource(this, R.string.bad_answer_length, false);
                            secondAnswerEdit.requestFocus();
                        } else
                        {
                            // The token comes from session ticket 0. A missing token or account
                            // key returns with only a log line: no toast and no request.
                            String vToken = sessionManager.getSession().findTicket(0).getTokenString();
                            if (vToken == null) {
                                Logger.warn("SetSafeQuestionActivity", "token is null!");
                                return;
                            }
                            String name = sessionManager.getAccountInfo().getAccountKey();
                            if (name == null) {
                                Logger.warn("SetSafeQuestionActivity", "name is null!");
                                return;
                            }
                            StringBuilder builder = new StringBuilder();
                            // Answers are joined in question order to line up with qids such as
                            // "100,102".
                            builder.append(answerOne).append(",").append(answerTwo);
                            String qids = question_1 + "," + question_2;
                            String answers = builder.toString();
                            submitAnswers(name, vToken, qids, answers);

                        }
                    } else
                    {
                        UiHelper.showToastResource(this, R.string.inputanswer, false);
                        Logger.warn("SetSafeQuestionActivity", "get sqanswer fail!");
                    }
                } else
                {
                    UiHelper.showToastResource(this, R.string.selectquestion, false);
                    Logger.warn("SetSafeQuestionActivity", "get squestion fail!");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the subscription so that the notification center stops calling this activity's
        // listener.
        NotificationCenter.getInstance().unsubscribe("setRegisterSQ", notificationListener);//注销监听
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves every editor action to default handling.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        // s is whichever watched field just changed, and its own emptiness counts toward the check
        // below.
        String username = s.toString();
        String questionOneString = firstQuestionView.getText().toString();// 第一个问题
        String questionTwoString = secondQuestionView.getText().toString();// 第二个问题
        String answerOne = firstAnswerEdit.getText().toString();
        String answerTwo = secondAnswerEdit.getText().toString();
        int question1 = indexOfQuestion(questionOneString);
        int question2 = indexOfQuestion(questionTwoString);

        // All conditions must hold to enable confirm: the changed text is non-empty, both titles
        // are in the array, and both answers are non-empty. Answer lengths are checked only on
        // confirm.
        if (username == null || username.length() == 0 ||
                question1 == -100 ||
                question2 == -100 ||
                answerOne.length() == 0 ||
                answerTwo.length() == 0) {
            disableConfirmButton();
        } else
        {
            enableConfirmButton();
        }

    }


}
