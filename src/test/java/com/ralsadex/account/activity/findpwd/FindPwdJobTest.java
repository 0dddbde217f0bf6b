package com.ralsadex.account.activity.findpwd;

import static com.ralsadex.account.StandIn.waitFor;
import static com.ralsadex.account.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.register.id.SetSafeQuestionProvider;
import com.ralsadex.account.activity.userinfo.UserInformationActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Forgot password and reset, and binding an email or phone, through the screens and the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPwdJobTest {
	private StubServer server;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		StandIn.stopServer(server);
	}

	/**
	 * The first value posted under key after act has run.
	 */
	private static ResponseData next(String key, Runnable act) throws Exception {
		return StandIn.next(key, act);
	}

	/**
	 * Registers the user, which signs in; signs out again unless stay.
	 */
	private void register(String name, int type, String password, boolean stay) throws Exception {
		StandIn.register(name, type, password);
		if (!stay) {
			next("Logout", () -> new AccountHelper().logout());
		}
	}

	private int login(String name, String password) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		return next("Login", () -> new AccountHelper().login(pkg, name, password, null, null)).errorCode;
	}

	/**
	 * Sets the password on the reset screen the verify screen opened, until its success dialog shows.
	 */
	private void resetPassword(VerifyActivity verify, String password) throws Exception {
		ResetPwdActivity reset = started(verify, ResetPwdActivity.class);
		type(reset, R.id.new_pwd_tv, password);
		type(reset, R.id.new_pwd2_tv, password);
		reset.findViewById(R.id.resetpass_next_bt).performClick();
		String ok = reset.getString(R.string.tip_reset_pass_ok);
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.image_next_tv);
			return text != null && ok.equals(text.getText().toString());
		});
	}

	/**
	 * Once the countdown ends, "send again" opens the captcha dialog; the right text sends a new
	 * code and starts one new countdown.
	 */
	private static void resendThroughCaptcha(VerifyActivity verify, StubServer server) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(verify.verifyCodeButton.isEnabled());
		verify.verifyCodeButton.performClick();
		waitFor(() -> verify.imageCheckDialog != null && verify.imageCheckDialog.captchaKey != null && !verify.loadingImage);
		verify.extraInput.setText(server.captchaText(verify.imageCheckDialog.captchaKey));
		String done = verify.getString(R.string.done);
		assertEquals(0, next("StartFindPwdBack", () -> {
			for (int id : new int[] {R.id.dialog_button1, R.id.dialog_button2}) {
				TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
				if (done.equals(button.getText().toString())) {
					button.performClick();
				}
			}
		}).errorCode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertFalse(verify.verifyCodeButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(verify.verifyCodeButton.isEnabled());
	}

	/**
	 * Registers the ID account 12345678 with the questions 101 and 103 (answers red, blue); it stays
	 * signed in.
	 */
	private void idAccountWithQuestions() throws Exception {
		register("12345678", 1, "secret1", true);
		String token = AccountContext.getAccountManager().getSession().findTicket(0).getTokenString();
		assertEquals(0, next("setRegisterSQ", () -> new RequestRunner(
				new SetSafeQuestionProvider("12345678", token, "101,103", "red,blue")).start()).errorCode);
	}

	private static void assertQuestionsShown(VerifyActivity verify) throws Exception {
		waitFor(() -> verify.nextView != null);
		String[] questions = verify.getResources().getStringArray(R.array.security_question_arr);
		assertEquals(questions[1], ((TextView) verify.findViewById(R.id.verify_question_1_tv)).getText().toString());
		assertEquals(questions[3], ((TextView) verify.findViewById(R.id.verify_question_2_tv)).getText().toString());
		assertEquals(1, verify.viewSwitcher.getDisplayedChild());
	}

	private <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return show(type, intent);
	}

	/**
	 * Shows the screen; it is destroyed after the test, so that its listeners go.
	 */
	private <T extends Activity> T show(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(0, screen);
		return screen.get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * From the login screen's link; the name is first unknown (the message names its kind), then
	 * the email; a wrong code, then the one mailed; two new passwords, then only the new one signs
	 * in.
	 */
	@Test
	public void forgotPasswordByEmailCodeResetsIt() throws Exception {
		register("ann@example.com", 2, "secret1", false);
		LoginActivity login = show(LoginActivity.class, null);
		type(login, R.id.login_name_et, "");
		login.findViewById(R.id.tv_forget).performClick();
		VerifyActivity verify = started(login, VerifyActivity.class);

		type(verify, R.id.verify_account_et, "bob@example.com");
		verify.findViewById(R.id.verify_next_btn).performClick();
		waitForToast(verify, R.string.email_not_registed);
		type(verify, R.id.verify_account_et, "ann@example.com");
		verify.findViewById(R.id.verify_next_btn).performClick();
		waitFor(() -> server.sentCode("ann@example.com") != null);
		resendThroughCaptcha(verify, server);
		type(verify, R.id.verify_code_et, "0");
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitForToast(verify, R.string.bad_ver_code);
		type(verify, R.id.verify_code_et, server.sentCode("ann@example.com"));
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitFor(verify::isFinishing);

		resetPassword(verify, "newpass99");
		assertEquals(100002, login("ann@example.com", "secret1"));
		assertEquals(0, login("ann@example.com", "newpass99"));
	}

	/**
	 * A new password of a symbol followed by letters is strong enough to go to the server, which
	 * refuses a stale reset token.
	 */
	@Test
	public void symbolThenLettersPasswordIsSent() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)
				.putExtra("accountName", "ann@example.com").putExtra("resetToken", "stale");
		ResetPwdActivity reset = show(ResetPwdActivity.class, intent);
		type(reset, R.id.new_pwd_tv, "!abcdefgh");
		type(reset, R.id.new_pwd2_tv, "!abcdefgh");
		ResponseData sent = next("resetPwdBySafeCode", () -> reset.findViewById(R.id.resetpass_next_bt).performClick());
		assertTrue(sent.errorCode != 0);
	}

	/**
	 * An ID account answers its two safe questions: a wrong answer gets the server's message, the
	 * right ones give the safe code that resets the password.
	 */
	@Test
	public void forgotPasswordOfIdAccountByAnswers() throws Exception {
		idAccountWithQuestions();
		next("Logout", () -> new AccountHelper().logout());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("forgot", true);
		VerifyActivity verify = show(VerifyActivity.class, intent);

		type(verify, R.id.verify_account_et, "12345678");
		verify.findViewById(R.id.verify_next_btn).performClick();
		assertQuestionsShown(verify);
		type(verify, R.id.verify_answer_1_et, "red");
		type(verify, R.id.verify_answer_2_et, "green");
		verify.findViewById(R.id.verify_security_btn).performClick();
		waitForToast(verify, R.string.safe_question_answers_error);
		type(verify, R.id.verify_answer_2_et, "blue");
		verify.findViewById(R.id.verify_security_btn).performClick();
		waitFor(verify::isFinishing);

		resetPassword(verify, "newpass99");
		assertEquals(0, login("12345678", "newpass99"));
	}

	/**
	 * Profile, email row, a free email: the code goes out, bindInfo binds it, the profile shows it
	 * and the session keeps it.
	 */
	@Test
	public void bindEmailFromProfile() throws Exception {
		register("13800000000", 3, "secret1", true);
		UserInformationActivity profile = show(UserInformationActivity.class, null);
		profile.findViewById(R.id.user_info_mail_rl).performClick();
		type(profile, R.id.user_info_next_edit, "ann@example.com");
		profile.findViewById(R.id.user_info_next_btn).performClick();
		waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
		VerifyActivity verify = show(VerifyActivity.class, new Intent(intent));

		waitFor(() -> server.sentCode("ann@example.com") != null);
		type(verify, R.id.verify_code_et, server.sentCode("ann@example.com"));
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitFor(verify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());

		assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.user_info_mail_tv)).getText().toString());
		assertEquals("ann@example.com", AccountContext.getAccountManager().getAccountInfo().email);
	}

	/**
	 * The questions' result reaches every flow, not only the forgot one: verifying a signed-in ID
	 * account shows its two questions, once.
	 */
	@Test
	public void autoVerifyOfIdAccountShowsItsQuestions() throws Exception {
		idAccountWithQuestions();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("auto", true);
		assertQuestionsShown(show(VerifyActivity.class, intent));
	}
}
