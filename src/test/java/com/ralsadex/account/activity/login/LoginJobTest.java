package com.ralsadex.account.activity.login;

import static com.ralsadex.account.StandIn.lastToast;
import static com.ralsadex.account.StandIn.waitFor;
import static com.ralsadex.account.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.userinfo.UserInformationActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.server.LoginEndpoints;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Password login with its captcha, third-party login (web page and SDK) and logout, through the
 * screens and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	private static final String USER = "ann@example.com";
	private static final String PASSWORD = "secret12";

	private HomeStartSupport standIn;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
		server = standIn.server;
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	private static AccountManager2 manager() {
		return AccountContext.getAccountManager();
	}

	/**
	 * Registers USER, which signs in, and signs out unless stay.
	 */
	private static void register(boolean stay) throws Exception {
		new AccountHelper().register(USER, 2, PASSWORD);
		waitFor(() -> manager().isAuthorized());
		if (!stay) {
			new AccountHelper().logout();
			waitFor(() -> !manager().isAuthorized());
		}
	}

	private static LoginActivity open(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicks a view of the login screen (which ignores a second click within a second).
	 */
	private static void click(LoginActivity login, int id) {
		login.lastClickTime = 0;
		login.findViewById(id).performClick();
	}

	/**
	 * Submits the form and waits until the reply has signed in or a message shows.
	 */
	private static void submit(LoginActivity login, String password, String captcha) throws Exception {
		ShadowToast.reset();
		type(login, R.id.login_pwd_et, password);
		login.verifyCodeEditText.setText(captcha);
		click(login, R.id.login_btn);
		waitFor(() -> !UiHelper.isLoadingShowing() && (lastToast() != null || login.isFinishing()));
	}

	/**
	 * Waits until a captcha other than the one of key is shown.
	 */
	private static void waitForNewCaptcha(LoginActivity login, String key) throws Exception {
		waitFor(() -> !login.acquiringCaptchaUrl && !login.loadingCaptcha && captchaKey(login) != null
				&& !captchaKey(login).equals(key));
	}

	private static String captchaKey(LoginActivity login) {
		return ReflectionHelpers.getField(login, "captchaUrl");
	}

	/**
	 * From Home's login button: the last name is filled in; wrong passwords get the server's error
	 * and a captcha; after three the server wants it answered; a new picture on tap; then the right
	 * password and captcha sign in and Home shows the account.
	 */
	@Test
	public void passwordLoginWithCaptchaFromHomeSignsIn() throws Exception {
		register(false);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.login_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		home.pause();
		LoginActivity login = open(started.intent);
		assertEquals(USER, ((EditText) login.findViewById(R.id.login_name_et)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.verify_code_ll).getVisibility());

		for (int i = 0; i < 3; i++) {
			String key = captchaKey(login);
			submit(login, "wrong123", "x");
			waitForToast(login, R.string.bad_name_pass);
			assertEquals(View.VISIBLE, login.findViewById(R.id.verify_code_ll).getVisibility());
			waitForNewCaptcha(login, key);
			assertNotNull(login.verifyCodeImageView.getDrawable());
		}
		submit(login, PASSWORD, "");
		waitForToast(login, R.string.inputcode);
		submit(login, PASSWORD, "wrong");
		waitForToast(login, R.string.inputcode);
		assertFalse(manager().isAuthorized());

		String key = captchaKey(login);
		click(login, R.id.image_next_tv);
		waitForNewCaptcha(login, key);
		submit(login, PASSWORD, LoginEndpoints.captchaText(server, captchaKey(login)));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(USER, manager().getAccountInfo().getAccountKey());

		home.resume();
		assertEquals(USER, ((TextView) home.get().findViewById(R.id.account_name)).getText().toString());
		assertEquals(View.GONE, home.get().findViewById(R.id.login_btn).getVisibility());
	}

	/**
	 * After a captcha picture fails to load, tapping the picture still loads and shows a new one.
	 */
	@Test
	public void captchaTapAfterAPictureFailedToLoadShowsANewOne() throws Exception {
		register(false);
		LoginActivity login = open(new Intent("com.ralsadex.account.intent.login"));
		type(login, R.id.login_name_et, USER);
		submit(login, "wrong123", "x");
		waitForNewCaptcha(login, null);
		CaptchaResult[] failed = new CaptchaResult[1];
		EventListener<CaptchaResult> listener = result -> failed[0] = result;
		NotificationCenter.getInstance().register(CaptchaResult.class, listener);
		// A picture the stand-in does not have (an unknown key) answers 404.
		login.loadCaptcha("gone", server.getOrigin() + "/account/getcaptchapic?key=gone");
		waitFor(() -> failed[0] != null);
		NotificationCenter.getInstance().unregister(CaptchaResult.class, listener);
		assertEquals(-4, failed[0].errorCode);

		Drawable shown = login.verifyCodeImageView.getDrawable();
		click(login, R.id.verify_code_iv);
		waitForNewCaptcha(login, "gone");
		assertNotNull(LoginEndpoints.captchaText(server, captchaKey(login)));
		assertNotSame(shown, login.verifyCodeImageView.getDrawable());
	}

	/**
	 * The form's own checks send nothing: name length, a 9-digit name, a password of only digits or
	 * only letters, no network; the button is off while a field is empty.
	 */
	@Test
	public void loginFormChecksShowTheirMessages() throws Exception {
		register(false);
		LoginActivity login = open(new Intent("com.ralsadex.account.intent.login"));
		String[][] cases = { { "ann@e.c", PASSWORD }, { "123456789", PASSWORD }, { USER, "12345678" },
				{ USER, "abcdefgh" } };
		int[] messages = { R.string.bad_name, R.string.bad_name, R.string.bad_pass, R.string.bad_pass };
		for (int i = 0; i < cases.length; i++) {
			type(login, R.id.login_name_et, cases[i][0]);
			type(login, R.id.login_pwd_et, cases[i][1]);
			click(login, R.id.login_btn);
			waitForToast(login, messages[i]);
			assertFalse(UiHelper.isLoadingShowing());
		}
		type(login, R.id.login_pwd_et, "");
		assertFalse(login.findViewById(R.id.login_btn).isEnabled());

		type(login, R.id.login_pwd_et, PASSWORD);
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(login, R.id.login_btn);
		waitForToast(login, R.string.none_network_toast);
		assertFalse(UiHelper.isLoadingShowing());
		assertFalse(manager().isAuthorized());
	}

	/**
	 * What the web view does with a page of the stand-in: GET, or POST a form.
	 */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static ActivityController<TPWebActivity> openWebLogin(ActivityController<LoginActivity> screen, int icon) {
		LoginActivity login = screen.get();
		click(login, icon);
		ShadowActivity.IntentForResult web = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(TPWebActivity.class.getName(), web.intent.getComponent().getClassName());
		assertEquals(4100, web.requestCode);
		screen.pause();
		return Robolectric.buildActivity(TPWebActivity.class, web.intent).setup();
	}

	/**
	 * Weibo's icon opens the stand-in's login page; the user signs in there and the page hands the
	 * session to the JS bridge, which starts it.
	 */
	@Test
	public void thirdPartyWebLoginStartsTheSessionFromTheBridge() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		TPWebActivity page = openWebLogin(screen, R.id.login_weibo_iv).get();
		String url = shadowOf(page.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.getOrigin() + "/account/thirdParty/login?type=1&source=2&from="));

		assertTrue(fetch(url, null).contains("name=\"account\""));
		String reply = fetch(url, "type=1&account=ann.weibo");
		String payload = reply.substring(reply.indexOf("onLoginResult(\"") + 15, reply.indexOf("\");"));
		Object bridge = shadowOf(page.webView).getJavascriptInterface("UserCenter_TP_Login");
		// A Facebook-style redirect leaves "#_=_" on the result; the bridge drops it.
		((TPWebActivity.TPJSInterface) bridge).onLoginResult(payload + "#_=_");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(login.isFinishing());
		AccountInfo account = manager().getAccountInfo();
		assertTrue(manager().isAuthorized());
		assertEquals(1, account.accountType);
		waitFor(() -> new File(login.getFilesDir(), ".account").exists());
	}

	/**
	 * WeChat's icon goes through the SDK and thirdParty/userinfo; the login started by a menu entry
	 * then opens that entry's screen.
	 */
	@Test
	public void thirdPartySdkLoginOpensTheMenuEntrysScreen() throws Exception {
		Intent intent = new Intent("com.ralsadex.account.intent.login");
		intent.putExtra("out", UserInformationActivity.class);
		LoginActivity login = open(intent);
		click(login, R.id.login_wechat_iv);
		assertTrue(UiHelper.isLoadingShowing());
		waitFor(() -> login.isFinishing());
		assertFalse(UiHelper.isLoadingShowing());
		assertEquals(UserInformationActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, manager().getAccountInfo().accountType);
	}

	/**
	 * Leaving the web page is a cancel and shows nothing; an SDK login that cannot reach the server
	 * shows the network error; neither signs in, and the screen stays.
	 */
	@Test
	public void thirdPartyCancelAndFailureLeaveTheUserSignedOut() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		ActivityController<TPWebActivity> page = openWebLogin(screen, R.id.login_qq_iv);
		page.get().onBackPressed();
		page.pause();
		screen.resume();
		page.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		server.stop();
		click(login, R.id.login_wechat_iv);
		waitForToast(login, R.string.common_network_error);
		assertFalse(UiHelper.isLoadingShowing());
		assertFalse(manager().isAuthorized());
		assertFalse(login.isFinishing());
	}

	/**
	 * Logout clears the session and the saved account, tells its listeners, and Home shows the
	 * login button again.
	 */
	@Test
	public void logoutShowsHomesLoginButtonAgain() throws Exception {
		register(true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(View.GONE, home.get().findViewById(R.id.login_btn).getVisibility());
		home.pause();

		ResponseData[] got = new ResponseData[1];
		KeyedListener<ResponseData> listener = (k, data) -> got[0] = data;
		NotificationCenter.getInstance().register("Logout", listener);
		new AccountHelper().logout();
		waitFor(() -> got[0] != null && !new File(home.get().getFilesDir(), ".account").exists());
		NotificationCenter.getInstance().unregister("Logout", listener);
		assertEquals(USER, ((ResultEvent) got[0]).data.get("username"));
		assertFalse(manager().isAuthorized());

		home.resume();
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, home.get().findViewById(R.id.account_name).getVisibility());
	}

	/**
	 * The register link opens registration for a result that closes login; the forgot link opens
	 * the forgot flow with the typed name and its kind.
	 */
	@Test
	public void registerAndForgotLinksOpenTheirScreens() throws Exception {
		LoginActivity login = open(new Intent("com.ralsadex.account.intent.login"));
		click(login, R.id.right_tv);
		ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
		assertEquals("com.ralsadex.account.intent.register", register.intent.getAction());
		assertEquals(4097, register.requestCode);

		type(login, R.id.login_name_et, USER);
		click(login, R.id.tv_forget);
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals("com.ralsadex.account.intent.verify", forgot.getAction());
		assertTrue(forgot.getBooleanExtra("forgot", false));
		assertEquals(2, forgot.getIntExtra("type", 0));
		assertEquals(USER, forgot.getStringExtra("account"));

		shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}
}
