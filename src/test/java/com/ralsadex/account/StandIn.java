package com.ralsadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.account.china.R;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.framework.network.UrlResolver;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.server.StubServer;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the tests: the server stand-in as the app's origin, bounded waits on the main looper and the
 * values that NotificationCenter posts.
 */
public final class StandIn {
	private StandIn() {
	}

	/**
	 * Points the app at the started server.
	 */
	public static StubServer serve(StubServer server) {
		System.setProperty(UrlResolver.ORIGIN_PROPERTY, server.getOrigin());
		return server;
	}

	public static StubServer startServer() throws Exception {
		return serve(new StubServer(0).start());
	}

	public static void stopServer(StubServer server) {
		System.clearProperty(UrlResolver.ORIGIN_PROPERTY);
		server.stop();
	}

	/**
	 * Runs the main looper's due tasks, its clock standing, until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(null, 10000, condition);
	}

	/**
	 * Runs the main looper, its clock going forward by step each round, until the condition holds,
	 * for at most limit ms.
	 */
	public static void waitForAdvancing(Duration step, long limit, Callable<Boolean> condition) throws Exception {
		waitFor(step, limit, condition);
	}

	private static void waitFor(Duration step, long limit, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + limit;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (step == null) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(step);
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The first value posted under key after act has run, waited for as waitFor does.
	 */
	public static <T> T next(String key, Runnable act) throws Exception {
		return next(null, 10000, key, act);
	}

	/**
	 * The first value posted under key after act has run, waited for as waitForAdvancing does.
	 */
	public static <T> T nextAdvancing(Duration step, long limit, String key, Runnable act) throws Exception {
		return next(step, limit, key, act);
	}

	private static <T> T next(Duration step, long limit, String key, Runnable act) throws Exception {
		final Object[] got = new Object[1];
		KeyedListener<Object> listener = (k, data) -> got[0] = data;
		NotificationCenter.getInstance().register(key, listener);
		act.run();
		waitFor(step, limit, () -> got[0] != null);
		NotificationCenter.getInstance().unregister(key, listener);
		@SuppressWarnings("unchecked")
		T value = (T) got[0];
		return value;
	}

	/**
	 * Registers name, which signs in; it must succeed.
	 */
	public static void register(String name, int type, String password) throws Exception {
		ResultEvent registered = next("Register", () -> new AccountHelper().register(name, type, password));
		assertEquals(0, registered.errorCode);
	}

	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	public static void waitForToast(Activity activity, int textId) throws Exception {
		String text = activity.getString(textId);
		waitFor(() -> text.equals(lastToast()));
		ShadowToast.reset();
	}
}
