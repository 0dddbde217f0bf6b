package com.ralsadex.account.activity.findpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.register.id.SetSafeQuestionProvider;
import com.ralsadex.account.activity.userinfo.UserInformationActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.framework.network.UrlResolver;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Forgot password and reset, and binding an email or phone, through the screens and the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPwdJobTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(0).start();
		System.setProperty(UrlResolver.ORIGIN_PROPERTY, server.getOrigin());
	}

	@After
	public void tearDown() {
		System.clearProperty(UrlResolver.ORIGIN_PROPERTY);
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The first value posted under key after act has run.
	 */
	private static ResponseData next(String key, Runnable act) throws Exception {
		final ResponseData[] got = new ResponseData[1];
		KeyedListener<ResponseData> listener = (k, data) -> got[0] = data;
		NotificationCenter.getInstance().register(key, listener);
		act.run();
		waitFor(() -> got[0] != null);
		NotificationCenter.getInstance().unregister(key, listener);
		return got[0];
	}

	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	private static void waitForToast(Activity activity, int textId) throws Exception {
		String text = activity.getString(textId);
		waitFor(() -> text.equals(lastToast()));
		ShadowToast.reset();
	}

	/**
	 * Registers the user, which signs in; signs out again unless stay.
	 */
	private void register(String name, int type, String password, boolean stay) throws Exception {
		assertEquals(0, next("Register", () -> new AccountHelper().register(name, type, password)).errorCode);
		if (!stay) {
			next("Logout", () -> new AccountHelper().logout());
		}
	}

	private int login(String name, String password) throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		return next("Login", () -> new AccountHelper().login(pkg, name, password, null, null)).errorCode;
	}

	private static void waitForResetDialog(Activity reset) throws Exception {
		String ok = reset.getString(R.string.tip_reset_pass_ok);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ok.equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.image_next_tv)).getText().toString()));
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(type, intent).setup().get();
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
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name_et, "bob@example.com");
		login.findViewById(R.id.tv_forget).performClick();
		VerifyActivity verify = started(login, VerifyActivity.class);

		verify.findViewById(R.id.verify_next_btn).performClick();
		waitForToast(verify, R.string.email_not_registed);
		type(verify, R.id.verify_account_et, "ann@example.com");
		verify.findViewById(R.id.verify_next_btn).performClick();
		waitFor(() -> server.sentCode("ann@example.com") != null);
		type(verify, R.id.verify_code_et, "0");
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitForToast(verify, R.string.bad_ver_code);
		type(verify, R.id.verify_code_et, server.sentCode("ann@example.com"));
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitFor(verify::isFinishing);

		ResetPwdActivity reset = started(verify, ResetPwdActivity.class);
		type(reset, R.id.new_pwd_tv, "newpass99");
		type(reset, R.id.new_pwd2_tv, "newpass99");
		reset.findViewById(R.id.resetpass_next_bt).performClick();
		waitForResetDialog(reset);
		assertEquals(100002, login("ann@example.com", "secret1"));
		assertEquals(0, login("ann@example.com", "newpass99"));
	}

	/**
	 * An ID account answers its two safe questions: a wrong answer gets the server's message, the
	 * right ones give the safe code that resets the password.
	 */
	@Test
	public void forgotPasswordOfIdAccountByAnswers() throws Exception {
		register("12345678", 1, "secret1", true);
		String token = AccountContext.getAccountManager().getSession().findTicket(0).getTokenString();
		next("setRegisterSQ", () -> new RequestRunner(new SetSafeQuestionProvider("12345678", token, "101,103", "red,blue")).start());
		next("Logout", () -> new AccountHelper().logout());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("forgot", true);
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();

		type(verify, R.id.verify_account_et, "12345678");
		verify.findViewById(R.id.verify_next_btn).performClick();
		waitFor(() -> verify.nextView != null);
		String[] questions = verify.getResources().getStringArray(R.array.security_question_arr);
		assertEquals(questions[1], ((TextView) verify.findViewById(R.id.verify_question_1_tv)).getText().toString());
		assertEquals(questions[3], ((TextView) verify.findViewById(R.id.verify_question_2_tv)).getText().toString());
		type(verify, R.id.verify_answer_1_et, "red");
		type(verify, R.id.verify_answer_2_et, "green");
		verify.findViewById(R.id.verify_security_btn).performClick();
		waitForToast(verify, R.string.safe_question_answers_error);
		type(verify, R.id.verify_answer_2_et, "blue");
		verify.findViewById(R.id.verify_security_btn).performClick();
		waitFor(verify::isFinishing);

		ResetPwdActivity reset = started(verify, ResetPwdActivity.class);
		type(reset, R.id.new_pwd_tv, "newpass99");
		type(reset, R.id.new_pwd2_tv, "newpass99");
		reset.findViewById(R.id.resetpass_next_bt).performClick();
		waitForResetDialog(reset);
		assertEquals(0, login("12345678", "newpass99"));
	}

	/**
	 * Profile, email row, a free email: the code goes out, bindInfo binds it, the profile shows it
	 * and the session keeps it.
	 */
	@Test
	public void bindEmailFromProfile() throws Exception {
		register("13800000000", 3, "secret1", true);
		UserInformationActivity profile = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
		profile.findViewById(R.id.user_info_mail_rl).performClick();
		type(profile, R.id.user_info_next_edit, "ann@example.com");
		profile.findViewById(R.id.user_info_next_btn).performClick();
		waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();

		waitFor(() -> server.sentCode("ann@example.com") != null);
		type(verify, R.id.verify_code_et, server.sentCode("ann@example.com"));
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitFor(verify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());

		assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.user_info_mail_tv)).getText().toString());
		assertEquals("ann@example.com", AccountContext.getAccountManager().getAccountInfo().email);
	}
}
