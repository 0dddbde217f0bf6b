package com.ralsadex.account.activity.register;

import static com.ralsadex.account.StandIn.next;
import static com.ralsadex.account.StandIn.waitFor;
import static com.ralsadex.account.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.findpwd.VerifyActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.register.id.SetSafeQuestionActivity;
import com.ralsadex.account.activity.datasync.DataSyncActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.stub.server.EcardEndpoints;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Registration with its e-card step, the terms pages and the first security questions, through
 * the screens and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
	private static final String IMEI = "860000000000042";

	private StubServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			controller.destroy();
		}
		StandIn.stopServer(server);
	}

	/**
	 * Started and set up; destroyed after the test, so its listeners go.
	 */
	private <T extends Activity> T build(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void pick(int listId, int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(listId)).performItemClick(null, position, position);
	}

	/**
	 * A registration screen whose e-card lookup has been answered.
	 */
	private RegisterActivity open(Intent intent) throws Exception {
		RegisterActivity[] register = new RegisterActivity[1];
		next("getEcardInfo", () -> register[0] = build(RegisterActivity.class, intent));
		return register[0];
	}

	private static void click(RegisterActivity register, int id) {
		register.lastClickTime = 0;
		register.findViewById(id).performClick();
	}

	/**
	 * Picks the type in the dialog and fills the form with the agreement box checked.
	 */
	private static void fill(RegisterActivity register, int type, String account, String password) {
		if (type >= 0) {
			click(register, R.id.register_type_spinner);
			pick(R.id.select_dialog_lv, type);
		}
		type(register, R.id.register_account_input_et, account);
		type(register, R.id.register_pwd_et, password);
		type(register, R.id.register_confirm_pwd_et, password);
		((CheckBox) register.findViewById(R.id.ck_privacy)).setChecked(true);
	}

	private static Intent registered(RegisterActivity register) throws Exception {
		click(register, R.id.register_btn);
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		return shadowOf(register).getNextStartedActivity();
	}

	private static boolean syncStarted() throws Exception {
		Field syncing = SyncManager.class.getDeclaredField("syncing");
		syncing.setAccessible(true);
		return syncing.getBoolean(SyncManager.getInstance());
	}

	/**
	 * From the login link: an email account is created and signed in, its code mailed, the device's
	 * e-card saved under the new uid, then verify; signed out, a phone account next, with the card
	 * already bound, goes to verify too, where "ignore" leaves.
	 */
	@Test
	public void registerEmailAndPhoneGoOnToVerify() throws Exception {
		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(R.id.right_tv).performClick();
		RegisterActivity register = open(shadowOf(login).getNextStartedActivityForResult().intent);
		fill(register, 0, "ann@example.com", "secret12");
		Intent verify = registered(register);
		assertEquals("com.ralsadex.account.intent.verify", verify.getAction());
		assertTrue(verify.getBooleanExtra("auto", false) && verify.getBooleanExtra("register", false));
		AccountManager2 session = AccountContext.getAccountManager();
		assertEquals("ann@example.com", session.getAccountInfo().getAccountKey());
		assertNotNull(server.sentCode("ann@example.com"));
		String[] card = EcardEndpoints.of(server).cards.get(IMEI);
		assertEquals(String.valueOf(session.getAccountInfo().uid), card[0]);
		assertEquals(Build.MODEL, card[1]);

		next("Logout", () -> new AccountHelper().logout());
		register = open(new Intent("com.ralsadex.account.intent.register"));
		assertTrue(register.ecardBound);
		fill(register, 1, "13800000000", "secret12");
		verify = registered(register);
		assertEquals("13800000000", AccountContext.getAccountManager().getAccountInfo().getAccountKey());
		assertEquals(1, EcardEndpoints.of(server).cards.size());

		Activity check = build(VerifyActivity.class, verify);
		assertNotNull(server.sentCode("13800000000"));
		check.findViewById(R.id.verify_ignore_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(check.isFinishing());
	}

	/**
	 * The button waits for the agreement box; then the first failing check speaks: short, all
	 * digits, all letters, unequal passwords, a malformed email, phone and ID; an existing account
	 * gets the server's answer; the terms link opens the service page.
	 */
	@Test
	public void registerFormChecks() throws Exception {
		next("Register", () -> new AccountHelper().register("ann@example.com", 2, "secret12"));
		next("Logout", () -> new AccountHelper().logout());
		RegisterActivity register = open(new Intent("com.ralsadex.account.intent.register"));
		fill(register, 0, "ann@example.com", "secret12");
		((CheckBox) register.findViewById(R.id.ck_privacy)).setChecked(false);
		assertFalse(register.findViewById(R.id.register_btn).isEnabled());
		((CheckBox) register.findViewById(R.id.ck_privacy)).setChecked(true);
		assertTrue(register.findViewById(R.id.register_btn).isEnabled());

		EditText confirm = (EditText) register.findViewById(R.id.register_confirm_pwd_et);
		String[][] cases = {
				{"secret1", "secret1", "ann@example.com"}, {"12345678", "12345678", "ann@example.com"},
				{"abcdefgh", "abcdefgh", "ann@example.com"}, {"secret12", "secret13", "ann@example.com"},
				{"secret12", "secret12", "ann.example.com"}};
		int[] messages = {R.string.bad_pass, R.string.bad_pass, R.string.bad_pass, R.string.bad_pass_again, R.string.bad_email};
		for (int i = 0; i < cases.length; i++) {
			type(register, R.id.register_account_input_et, cases[i][2]);
			type(register, R.id.register_pwd_et, cases[i][0]);
			confirm.setText(cases[i][1]);
			confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
			waitForToast(register, messages[i]);
		}
		fill(register, 1, "1380000", "secret12");
		confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast(register, R.string.bad_phone);

		fill(register, 0, "ann@example.com", "secret12");
		click(register, R.id.register_btn);
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content_message);
			return message != null && register.getString(R.string.login_user_exist).equals(message.getText().toString());
		});
		assertFalse(register.isFinishing());

		click(register, R.id.cb_tv);
		Intent terms = shadowOf(register).getNextStartedActivity();
		assertEquals("com.ralsadex.account.intent.privacy", terms.getAction());
		assertEquals("service", terms.getStringExtra("chosedUI"));

		RegisterActivity id = open(new Intent("com.ralsadex.account.intent.register"));
		fill(id, -1, "12", "secret12");
		((EditText) id.findViewById(R.id.register_confirm_pwd_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast(id, R.string.bad_id);
	}

	/**
	 * Each page names its file and title; "know" closes it.
	 */
	@Test
	public void privacyPagesShowTheChosenPage() {
		String[][] pages = {{"service", "privaty.html"}, {"privacy", "privacy.html"}};
		for (String[] page : pages) {
			Intent intent = new Intent("com.ralsadex.account.intent.privacy").putExtra("chosedUI", page[0]);
			UserPrivacyActivity privacy = build(UserPrivacyActivity.class, intent);
			assertEquals("file:///android_asset/html/" + page[1], shadowOf(privacy.webView).getLastLoadedUrl());
			assertTrue(text(privacy, R.id.user_privacy_title).endsWith(privacy.getString(R.string.privacy_tips)));
			privacy.findViewById(R.id.know_btn).performClick();
			assertTrue(privacy.isFinishing());
		}
	}

	/**
	 * An ID from the server's suggestions (second page) registers and goes to the questions; the
	 * default sync waits. Two questions, a short answer refused, then saved: the sync starts and
	 * account management opens.
	 */
	@Test
	public void idAccountSetsSecurityQuestions() throws Exception {
		SyncManager.getInstance().reset();
		RegisterActivity register = open(new Intent("com.ralsadex.account.intent.register"));
		click(register, R.id.register_account_input_et);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdSelectDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.switchid).performClick();
		pick(R.id.listview, 1);
		String id = text(register, R.id.register_account_input_et);
		assertTrue(id.matches("\\d{8}"));
		fill(register, -1, id, "secret12");
		Intent next = registered(register);
		assertEquals("com.ralsadex.account.intent.register.safequestion", next.getAction());
		assertFalse(syncStarted());

		SetSafeQuestionActivity questions = build(SetSafeQuestionActivity.class, next);
		String[] all = questions.getResources().getStringArray(R.array.security_question_arr);
		questions.findViewById(R.id.verify_question_1_tv).performClick();
		pick(R.id.select_dialog_lv, 2);
		questions.findViewById(R.id.verify_question_2_tv).performClick();
		pick(R.id.select_dialog_lv, 2);
		assertEquals(all[3], text(questions, R.id.verify_question_2_tv));
		type(questions, R.id.verify_answer_1_et, "Lisbon");
		type(questions, R.id.verify_answer_2_et, "cat");
		questions.findViewById(R.id.verify_go_btn).performClick();
		waitForToast(questions, R.string.bad_answer_length);
		type(questions, R.id.verify_answer_2_et, "Tom the cat");
		// offline: the no-network message, and the screen is not left behind the loading dialog
		ConnectivityManager network = (ConnectivityManager) questions.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		questions.findViewById(R.id.verify_go_btn).performClick();
		waitForToast(questions, R.string.none_network_toast);
		assertFalse(UiHelper.isLoadingShowing());
		shadowOf(network).setActiveNetworkInfo(online);
		questions.findViewById(R.id.verify_go_btn).performClick();
		waitFor(questions::isFinishing);

		assertTrue(AccountContext.getAccountManager().getAccountInfo().verifyStatus);
		assertTrue(syncStarted());
		Intent manage = shadowOf(questions).getNextStartedActivity();
		assertEquals("com.ralsadex.account.intent.manage", manage.getAction());
		assertEquals(DataSyncActivity.class.getName(),
				questions.getPackageManager().resolveActivity(manage, 0).activityInfo.name);
	}

	/**
	 * A password of a symbol followed by letters only is strong enough to sign up with.
	 */
	@Test
	public void symbolThenLettersPasswordSignsUp() throws Exception {
		RegisterActivity register = open(new Intent("com.ralsadex.account.intent.register"));
		fill(register, 0, "ann@example.com", "!abcdefgh");
		registered(register);
		assertEquals("ann@example.com", AccountContext.getAccountManager().getAccountInfo().getAccountKey());
	}
}
