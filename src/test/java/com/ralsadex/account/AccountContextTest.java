package com.ralsadex.account;

import static com.ralsadex.account.StandIn.next;
import static com.ralsadex.account.StandIn.register;
import static com.ralsadex.account.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsadex.account.activity.userinfo.UserInfoRequest;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
	public void invalidTokenPostsTokenValidAndRefreshesTheToken() throws Exception {
		start(0);
		register(USER, 2, "secret1");
		String token = manager().getSession().findTicket(0).getTokenString();
		Thread.sleep(5);

		ResponseData invalid = next("TokenValid", () -> new RequestRunner(new UserInfoRequest(manager(), USER, token)).start());
		assertEquals(47, invalid.errorCode);
		waitFor(() -> !token.equals(manager().getSession().findTicket(0).getTokenString()));
		assertTrue(manager().isAuthorized());

		// A refresh that cannot start offline does not block the next one.
		String refreshed = manager().getSession().findTicket(0).getTokenString();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		assertFalse(new AccountHelper().refreshToken());
		shadowOf(network).setActiveNetworkInfo(online);
		Thread.sleep(5);
		assertTrue(new AccountHelper().refreshToken());
		waitFor(() -> !refreshed.equals(manager().getSession().findTicket(0).getTokenString()));
	}
}
