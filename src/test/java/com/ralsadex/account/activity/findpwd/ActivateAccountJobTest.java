package com.ralsadex.account.activity.findpwd;

import static com.ralsadex.account.StandIn.waitFor;
import static com.ralsadex.account.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.activity.userinfo.UserInformationActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Verifying a newly registered email account with the code it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateAccountJobTest {
	private static final String USER = "ann@example.com";

	private StubServer server;
	private ActivityController<VerifyActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		StandIn.stopServer(server);
	}

	private static int next(String key, Runnable act) throws Exception {
		return StandIn.<ResponseData>next(key, act).errorCode;
	}

	/**
	 * "Get code" opens the image captcha; its text, typed, goes to the check and then the send.
	 */
	private void requestCodeThroughCaptcha(VerifyActivity verify, boolean right) throws Exception {
		verify.findViewById(R.id.verify_code_tv).performClick();
		waitFor(() -> verify.imageCheckDialog != null && verify.imageCheckDialog.captchaKey != null && !verify.loadingImage);
		String shown = server.captchaText(verify.imageCheckDialog.captchaKey);
		verify.extraInput.setText(right ? shown : shown + "X");
		String done = verify.getString(R.string.done);
		for (int id : new int[] {R.id.dialog_button1, R.id.dialog_button2}) {
			TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
			if (done.equals(button.getText().toString())) {
				button.performClick();
			}
		}
	}

	/**
	 * On open the code goes out without a captcha; after the countdown a wrong captcha is refused
	 * and the right one sends a new code; a wrong code gets the server's message, the mailed one
	 * verifies the account and leaves for home.
	 */
	@Test
	public void activateWithMailedCode() throws Exception {
		assertEquals(0, next("Register", () -> new AccountHelper().register(USER, 2, "secret12")));
		Intent intent = new Intent("com.ralsadex.account.intent.verify").putExtra("auto", true)
				.putExtra("register", true).putExtra("out", HomeActivity.class);
		controller = Robolectric.buildActivity(VerifyActivity.class, intent);
		assertEquals(0, next("GetActCodeNoCap", controller::setup));
		VerifyActivity verify = controller.get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		requestCodeThroughCaptcha(verify, false);
		waitForToast(verify, R.string.bad_ver_code);
		assertEquals(0, next("GetActCode", () -> {
			try {
				requestCodeThroughCaptcha(verify, true);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		assertFalse(verify.findViewById(R.id.verify_code_tv).isEnabled());

		EditText code = (EditText) verify.findViewById(R.id.verify_code_et);
		code.setText("0");
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitForToast(verify, R.string.bad_ver_code);
		assertFalse(AccountContext.getAccountManager().getAccountInfo().verifyStatus);
		code.setText(server.sentCode(USER));
		verify.findViewById(R.id.verify_done_mail_btn).performClick();
		waitFor(() -> AccountContext.getAccountManager().getAccountInfo().verifyStatus);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(verify.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

		// The profile, reloaded from the server, still shows the account verified.
		ActivityController<UserInformationActivity> profile = Robolectric.buildActivity(UserInformationActivity.class);
		StandIn.next("getUserinfo", profile::setup);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AccountContext.getAccountManager().getAccountInfo().verifyStatus);
		assertEquals(View.GONE, profile.get().findViewById(R.id.account_manage_verify_btn).getVisibility());
		profile.destroy();
	}

	/**
	 * Opened from the photo sync's notification, Back leaves for home once.
	 */
	@Test
	public void backFromTheNotificationOpensHomeOnce() throws Exception {
		assertEquals(0, next("Register", () -> new AccountHelper().register(USER, 2, "secret12")));
		Intent intent = new Intent("com.ralsadex.account.intent.verify").putExtra("auto", true)
				.putExtra("out", HomeActivity.class).putExtra("notification", true);
		controller = Robolectric.buildActivity(VerifyActivity.class, intent);
		assertEquals(0, next("GetActCodeNoCap", controller::setup));
		VerifyActivity verify = controller.get();
		verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}
}
