package com.ralsadex.account.authentication.setupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.authentication.UserAccountAuthenticator;
import com.ralsadex.account.china.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The setup wizard that Android's "add account" opens through the authenticator, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	private static final String USER = "ann@example.com";
	private static final String PASSWORD = "secret12";

	private StubServer server;
	private AccountContext app;
	private final Bundle[] authenticatorResult = new Bundle[1];
	private Intent started;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		app = (AccountContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIn.stopServer(server);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		StandIn.waitForAdvancing(Duration.ofMillis(100), 10000, condition);
	}

	private static void next(String key, Runnable act) throws Exception {
		StandIn.nextAdvancing(Duration.ofMillis(100), 10000, key, act);
	}

	/**
	 * The wizard as the authenticator's addAccount hands it to Android, options "from" as given.
	 */
	private WizardEntryActivity addAccount(String from) throws Exception {
		AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle result) {
				authenticatorResult[0] = result;
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
		Bundle options = new Bundle();
		options.putString("from", from);
		Bundle reply = new UserAccountAuthenticator(app).addAccount(response, "com.ralsadex.account", null, null, options);
		Intent intent = reply.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(WizardEntryActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WizardEntryActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(WizardEntryActivity wizard, int id) {
		wizard.lastClickTime = 0;
		wizard.findViewById(id).performClick();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	private void waitForStart(Activity from) throws Exception {
		started = null;
		waitFor(() -> (started = shadowOf(from).getNextStartedActivity()) != null);
	}

	@Test
	public void setupSignsUpStoresSyncTypesAndEndsWithTheAuthenticatorResult() throws Exception {
		WizardEntryActivity wizard = addAccount("setup");
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.rl_bottom).getVisibility());
		type(wizard, R.id.register_account_input_et, USER);
		type(wizard, R.id.register_pwd_et, PASSWORD);
		click(wizard, R.id.register_btn);
		waitForStart(wizard);
		assertEquals(WizardSyncSettingActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(AccountContext.getAccountManager().isAuthorized());

		WizardSyncSettingActivity sync = Robolectric.buildActivity(WizardSyncSettingActivity.class, started).setup().get();
		CheckBox contacts = sync.findViewById(R.id.contacts_cb);
		boolean before = contacts.isChecked();
		contacts.setPressed(true);
		contacts.performClick();
		assertEquals(!before, AccountContext.getAccountManager().getAccountInfo().syncSetting.enableContactsSyncing);
		sync.findViewById(R.id.next_step_view).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());

		shadowOf(wizard).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(wizard.isFinishing());
		assertTrue(authenticatorResult[0].getBoolean("result"));
	}

	@Test
	public void addAccountLogsInAndEndsWithTheAuthenticatorResult() throws Exception {
		next("Register", () -> new AccountHelper().register(USER, 2, PASSWORD));
		next("Logout", () -> new AccountHelper().logout());
		WizardEntryActivity wizard = addAccount(null);
		assertEquals(View.GONE, wizard.findViewById(R.id.rl_bottom).getVisibility());
		click(wizard, R.id.login_tv);
		type(wizard, R.id.login_name_et, USER);
		type(wizard, R.id.login_pwd_et, PASSWORD);
		click(wizard, R.id.login_btn);
		waitFor(wizard::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(authenticatorResult[0].getBoolean("result"));
		assertTrue(AccountContext.getAccountManager().isAuthorized());

		// once signed in, the wizard closes at once
		WizardEntryActivity again = addAccount(null);
		assertTrue(again.isFinishing());
		assertEquals(app.getString(R.string.already_login), toast());
	}

	@Test
	public void formChecksCaptchaAndLockedAccount() throws Exception {
		WizardEntryActivity wizard = addAccount(null);
		String[][] signUps = {{"ann", PASSWORD, "bad_name"}, {USER, "abc12", "tip_pass"}, {USER, "12345678", "tip_pass"},
				{"13800138000", "abcdefgh", "tip_pass"}, {USER, "abcdefgh12345678x", "pwd_over_sixteen"}};
		for (String[] c : signUps) {
			type(wizard, R.id.register_account_input_et, c[0]);
			type(wizard, R.id.register_pwd_et, c[1]);
			click(wizard, R.id.register_btn);
			assertEquals(c[2], app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())), toast());
		}
		click(wizard, R.id.login_tv);
		String[][] logins = {{"", PASSWORD, "bad_name"}, {"ann", PASSWORD, "bad_name"}, {USER, "short1", "tip_pass"},
				{USER, "abcdefghij", "tip_pass"}};
		for (String[] c : logins) {
			type(wizard, R.id.login_name_et, c[0]);
			type(wizard, R.id.login_pwd_et, c[1]);
			click(wizard, R.id.login_btn);
			assertEquals(c[2], app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())), toast());
		}
		assertFalse(wizard.findViewById(R.id.verify_code_ll).isShown());

		// a wrong password asks for the captcha
		next("Register", () -> new AccountHelper().register(USER, 2, PASSWORD));
		next("Logout", () -> new AccountHelper().logout());
		type(wizard, R.id.login_name_et, USER);
		type(wizard, R.id.login_pwd_et, "wrong1234");
		click(wizard, R.id.login_btn);
		waitFor(() -> wizard.findViewById(R.id.verify_code_ll).isShown());
		assertEquals(app.getString(R.string.bad_name_pass), toast());

		// a locked account gets the dialog, and its OK disables the login button
		ResponseData locked = new ResponseData();
		locked.errorCode = 100009;
		wizard.handleLoginFailure(locked);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.account_locked), ((TextView) dialog.findViewById(R.id.image_next_tv)).getText().toString());
		dialog.findViewById(R.id.dialog_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wizard.findViewById(R.id.login_btn).isEnabled());
	}

	@Test
	public void forgotPasswordAndTermsPage() throws Exception {
		WizardEntryActivity wizard = addAccount(null);
		click(wizard, R.id.login_tv);
		type(wizard, R.id.login_name_et, USER);
		click(wizard, R.id.tv_forget);
		Intent forgot = shadowOf(wizard).getNextStartedActivity();
		assertEquals("com.ralsadex.account.intent.verify", forgot.getAction());
		assertTrue(forgot.getBooleanExtra("forgot", false));
		assertEquals(2, forgot.getIntExtra("type", 0));
		assertEquals(USER, forgot.getStringExtra("account"));

		click(wizard, R.id.cb_tv);
		Intent terms = shadowOf(wizard).getNextStartedActivity();
		WizardUserPrivacyActivity privacy = Robolectric.buildActivity(WizardUserPrivacyActivity.class, terms).setup().get();
		assertEquals("file:///android_asset/html/privaty.html", shadowOf((android.webkit.WebView) privacy.findViewById(R.id.privacy_wv)).getLastLoadedUrl());
		privacy.findViewById(R.id.done_btn).performClick();
		assertTrue(privacy.isFinishing());
	}
}
