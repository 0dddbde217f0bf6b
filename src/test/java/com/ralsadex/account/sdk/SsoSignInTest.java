package com.ralsadex.account.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Sign-in for other apps: the bound service, the provider and the SSO entry and authorize screens,
 * against the server stand-in. CALLER plays the other app.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoSignInTest {
	private static final String USER = "ann@example.com";
	private static final String PASSWORD = "secret12";
	private static final String CALLER = "org.example.notes";
	private static final String TOKEN = "com.ralsadex.TokenCachingStrategy.Token";
	private static final String USER_ACCOUNT = "com.ralsadex.TokenCachingStrategy.UserAccount";

	private StubServer server;
	private AccountContext app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		app = (AccountContext) RuntimeEnvironment.getApplication();
		PackageInfo caller = new PackageInfo();
		caller.packageName = CALLER;
		caller.applicationInfo = new ApplicationInfo();
		caller.applicationInfo.packageName = CALLER;
		caller.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).installPackage(caller);
		shadowOf(app.getPackageManager()).setApplicationIcon(CALLER, new ColorDrawable(Color.BLUE));
	}

	@After
	public void tearDown() {
		StandIn.stopServer(server);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		StandIn.waitForAdvancing(Duration.ofMillis(100), 10000, condition);
	}

	private static void next(String key, Runnable act) throws Exception {
		Object got = StandIn.nextAdvancing(Duration.ofMillis(100), 10000, key, act);
		if (got instanceof ResultEvent) {
			assertEquals(0, ((ResultEvent) got).errorCode);
		}
	}

	private void signUp() throws Exception {
		next("Register", () -> new AccountHelper().register(USER, 2, PASSWORD));
		assertTrue(AccountContext.getAccountManager().isAuthorized());
	}

	private void signOut() throws Exception {
		next("Logout", () -> new AccountHelper().logout());
		waitFor(() -> AccountContext.getAccountManager().getAccountInfo() == null);
	}

	private static Intent callerIntent(String authType) {
		return new Intent(RuntimeEnvironment.getApplication(), SSOEntryActivity.class)
				.putExtra("APP_ID", "notes-1").putExtra("PACKAGE_NAME", CALLER).putExtra("AUTH_TYPE", authType);
	}

	/**
	 * Starts the activity that from asked for, which must be of type.
	 */
	private static <T extends Activity> T runFor(Activity from, Class<T> type) throws Exception {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/**
	 * Hands to's result back to from once to finishes.
	 */
	private static void returnResult(Activity from, Activity to) throws Exception {
		waitFor(to::isFinishing);
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private static Message request(Messenger service) throws Exception {
		final Message[] reply = new Message[1];
		Message msg = Message.obtain(null, 32769, new Intent().putExtra("requestCode", 7)
				.putExtra("APP_ID", "notes-1").putExtra("PACKAGE_NAME", CALLER));
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				reply[0] = Message.obtain(m);
			}
		});
		service.send(msg);
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void boundServiceRepliesWithTokenAndUserOrAnError() throws Exception {
		signUp();
		AccountMessegerService service = Robolectric.setupService(AccountMessegerService.class);
		Messenger messenger = new Messenger(service.onBind(new Intent()));

		Message reply = request(messenger);
		Intent data = (Intent) reply.obj;
		assertEquals(32769, reply.what);
		assertEquals(7, data.getIntExtra("requestCode", 0));
		assertEquals(-1, data.getIntExtra("resultCode", 0));
		assertEquals(32, data.getStringExtra(TOKEN).length());
		assertTrue(data.getLongExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", 0) > System.currentTimeMillis());
		assertTrue(data.getBooleanExtra("com.ralsadex.TokenCachingStrategy.IsSSO", false));
		assertEquals(USER, new JSONObject(data.getStringExtra(USER_ACCOUNT)).getString("account_name"));

		// a token result of the authorize screen carries no requestCode and is not the service's
		NotificationCenter.getInstance().post("SDKSSOToken", new NotifyResult());

		signOut();
		data = (Intent) request(messenger).obj;
		assertEquals(-2, data.getIntExtra("resultCode", 0));
		assertEquals(2, data.getIntExtra("ERROR_CODE", 0));
		assertEquals("invalid access token!", data.getStringExtra("ERROR_CAUSE"));
	}

	@Test
	public void providerAnswersVersionsAndTheSignedInUser() throws Exception {
		Uri uri = Uri.parse("content://com.ralsadex.account.provider.PlatformProvider/versions");
		Robolectric.setupContentProvider(PlatformProvider.class, uri.getAuthority());
		Cursor versions = app.getContentResolver().query(uri, new String[] {"version", "version_name"}, null, null, null);
		assertTrue(versions.moveToFirst());
		assertEquals(1, versions.getInt(0));
		assertEquals("1.0", versions.getString(1));
		versions.close();

		assertNull(app.getContentResolver().call(uri, "getUserInfo", null, null));
		signUp();
		Bundle user = app.getContentResolver().call(uri, "getUserInfo", null, null);
		assertEquals(USER, new JSONObject(user.getString(USER_ACCOUNT)).getString("account_name"));
	}

	@Test
	public void callerLogsInAuthorizesAndGetsTheToken() throws Exception {
		next("Register", () -> new AccountHelper().register(USER, 2, PASSWORD));
		signOut();
		SSOEntryActivity entry = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("AUTH")).setup().get();

		LoginActivity login = runFor(entry, LoginActivity.class);
		((TextView) login.findViewById(R.id.login_name_et)).setText(USER);
		((TextView) login.findViewById(R.id.login_pwd_et)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		returnResult(entry, login);

		// a fresh login authorizes without a tap
		SDKSSOAuthActivity auth = runFor(entry, SDKSSOAuthActivity.class);
		assertEquals("Notes", ((TextView) auth.findViewById(R.id.thirdappname)).getText().toString());
		assertEquals(USER, ((TextView) auth.findViewById(R.id.username)).getText().toString());
		returnResult(entry, auth);

		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		Intent result = shadowOf(entry).getResultIntent();
		assertEquals(32, result.getStringExtra(TOKEN).length());
		assertEquals(USER, new JSONObject(result.getStringExtra(USER_ACCOUNT)).getString("account_name"));
	}

	/** A sign-in screen recreated while its login screen is open still gives the caller the token. */
	@Test
	public void recreatedEntryAnswersTheCallerAfterLogin() throws Exception {
		next("Register", () -> new AccountHelper().register(USER, 2, PASSWORD));
		signOut();
		ActivityController<SSOEntryActivity> controller = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("NO_UI_AUTH")).setup();
		LoginActivity login = runFor(controller.get(), LoginActivity.class);
		SSOEntryActivity entry = controller.recreate().get();

		((TextView) login.findViewById(R.id.login_name_et)).setText(USER);
		((TextView) login.findViewById(R.id.login_pwd_et)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		returnResult(entry, login);

		waitFor(entry::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		assertEquals(32, shadowOf(entry).getResultIntent().getStringExtra(TOKEN).length());
	}

	@Test
	public void authorizedAppContinuesAtOnceAndSwitchAccountAsksForLogin() throws Exception {
		signUp();
		SSOEntryActivity first = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("NO_UI_AUTH")).setup().get();
		waitFor(first::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

		SSOEntryActivity entry = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("AUTH")).setup().get();
		SDKSSOAuthActivity auth = runFor(entry, SDKSSOAuthActivity.class);
		TextView button = auth.findViewById(R.id.authorize);
		waitFor(() -> auth.getString(R.string.continue_str).equals(button.getText().toString()));
		button.performClick();
		waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals(32, shadowOf(auth).getResultIntent().getStringExtra(TOKEN).length());

		SSOEntryActivity other = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("AUTH")).setup().get();
		SDKSSOAuthActivity switching = runFor(other, SDKSSOAuthActivity.class);
		switching.findViewById(R.id.switch_account).performClick();
		returnResult(other, switching);
		assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> !AccountContext.getAccountManager().isAuthorized());
	}

	@Test
	public void unsupportedAndUnverifiedAuthTypes() throws Exception {
		for (String type : new String[] {"EMAIL_PHONE_ONLY_AUTH", "ACTIVATE_AUTH"}) {
			SSOEntryActivity refused = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent(type)).setup().get();
			assertEquals(-2, shadowOf(refused).getResultCode());
			assertEquals(5, shadowOf(refused).getResultIntent().getIntExtra("ERROR_CODE", 0));
		}

		signUp();
		// an unverified e-mail goes to the caller's web page; a caller without one gets error 1
		Intent web = new Intent("com.ralsadex.account.sdk.intent.web").setPackage(CALLER);
		SSOEntryActivity none = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("NO_UI_EMAIL_ONLY_AUTH")).setup().get();
		assertEquals(1, shadowOf(none).getResultIntent().getIntExtra("ERROR_CODE", 0));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
		SSOEntryActivity email = Robolectric.buildActivity(SSOEntryActivity.class, callerIntent("NO_UI_EMAIL_ONLY_AUTH")).setup().get();
		Intent page = shadowOf(email).getNextStartedActivity();
		assertEquals(3, page.getIntExtra("WEB_ACTION", 0));
		assertEquals(USER, page.getStringExtra("USERNAME"));
		assertFalse(email.isFinishing());
	}
}
