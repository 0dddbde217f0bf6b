package com.ralsadex.account;

import static com.ralsadex.account.StandIn.next;
import static com.ralsadex.account.StandIn.register;
import static com.ralsadex.account.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.account.activity.userinfo.UserInfoRequest;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.framework.util.PreferenceStore;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Start-up, the account session and the request layer against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountContextTest {
	private static final String USER = "ann@example.com";

	private StubServer server;
	private AccountContext app;

	private void start(long tokenLifetime) throws Exception {
		server = StandIn.serve(new StubServer(0, tokenLifetime).start());
		app = (AccountContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIn.stopServer(server);
	}

	private AccountManager2 manager() {
		return AccountContext.getAccountManager();
	}

	/**
	 * Registers USER, which signs in, and signs out again.
	 */
	private void registerAndLeave() throws Exception {
		register(USER, 2, "secret1");
		next("Logout", () -> new AccountHelper().logout());
		waitFor(() -> !new File(app.getFilesDir(), ".account").exists());
	}

	private ResponseData login(String password) throws Exception {
		return next("Login", () -> new AccountHelper().login(app.getPackageName(), USER, password, null, null));
	}

	@Test
	public void startWiresStoreSessionAndIoLooper() throws Exception {
		start(60000);
		KeyValueStore store = KeyValueStore.getInstance();
		assertTrue(store.get("dir") instanceof AppDirectoryConfig);
		assertTrue(store.get("account") instanceof AccountManager2);
		assertTrue(AccountContext.syncEnabled);
		CountDownLatch ran = new CountDownLatch(1);
		assertTrue(LooperCenter.getInstance().post("io", ran::countDown));
		ran.await();
	}

	@Test
	public void registerThenLoginSignsInAndSavesTheSession() throws Exception {
		start(60000);
		registerAndLeave();
		ResponseData result = login("secret1");
		assertEquals(0, result.errorCode);
		assertTrue(manager().isAuthorized());
		assertEquals(USER, manager().getAccountInfo().getAccountKey());
		assertTrue(new File(app.getFilesDir(), ".account").exists());
		waitFor(() -> USER.equals(PreferenceStore.getString(app, "last_login_username")));
	}

	@Test
	public void newStartRestoresTheSavedSession() throws Exception {
		start(60000);
		registerAndLeave();
		login("secret1");
		AccountManager2 before = manager();
		String token = before.getSession().findTicket(0).getTokenString();

		app.onCreate();
		AccountManager2 after = manager();
		assertNotSame(before, after);
		assertTrue(after.isAuthorized());
		assertEquals(USER, after.getAccountInfo().getAccountKey());
		assertEquals(token, after.getSession().findTicket(0).getTokenString());
	}

	@Test
	public void wrongPasswordGetsTheServersErrorCode() throws Exception {
		start(60000);
		registerAndLeave();
		ResponseData result = login("wrong-1");
		assertTrue(result instanceof CaptchaResult);
		assertEquals(100002, result.errorCode);
		assertFalse(manager().isAuthorized());
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		start(60000);
		registerAndLeave();
		login("secret1");
		ResultEvent event = next("Logout", () -> new AccountHelper().logout());
		assertEquals(0, event.errorCode);
		File saved = new File(app.getFilesDir(), ".account");
		waitFor(() -> !saved.exists());
		assertFalse(manager().isAuthorized());
		assertEquals(null, manager().getAccountInfo());
	}

	@Test
	public void invalidTokenPostsTokenValidAndRefreshesTheToken() throws Exception {
		start(0);
		register(USER, 2, "secret1");
		String token = manager().getSession().findTicket(0).getTokenString();
		Thread.sleep(5);

		ResponseData invalid = next("TokenValid", () -> new RequestRunner(new UserInfoRequest(manager(), USER, token)).start());
		assertEquals(47, invalid.errorCode);
		waitFor(() -> !token.equals(manager().getSession().findTicket(0).getTokenString()));
		assertTrue(manager().isAuthorized());
	}
}
