package com.ralsadex.account.activity.findpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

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
		server = new StubServer(0).start();
		System.setProperty(UrlResolver.ORIGIN_PROPERTY, server.getOrigin());
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		System.clearProperty(UrlResolver.ORIGIN_PROPERTY);
		server.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static int next(String key, Runnable act) throws Exception {
		ResponseData[] got = new ResponseData[1];
		KeyedListener<ResponseData> listener = (k, data) -> got[0] = data;
		NotificationCenter.getInstance().register(key, listener);
		act.run();
		waitFor(() -> got[0] != null);
		NotificationCenter.getInstance().unregister(key, listener);
		return got[0].errorCode;
	}

	private static void waitForToast(VerifyActivity activity, int textId) throws Exception {
		String text = activity.getString(textId);
		waitFor(() -> {
			Toast toast = ShadowToast.getLatestToast();
			return toast != null && text.equals(((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString());
		});
		ShadowToast.reset();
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
	}
}
