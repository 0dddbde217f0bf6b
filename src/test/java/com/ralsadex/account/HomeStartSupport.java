package com.ralsadex.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralsadex.account.activity.guide.WelcomeActivity;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.stub.server.HomeEndpoints;
import com.ralsadex.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the start, home, about and update tests: the server stand-in, a fresh process's statics and
 * bounded waits on the main looper.
 */
public class HomeStartSupport {
	public final StubServer server;
	public final HomeEndpoints home;

	public HomeStartSupport() throws Exception {
		server = StandIn.startServer();
		home = HomeEndpoints.of(server);
		// What a new process starts with (Robolectric keeps statics between tests).
		ReflectionHelpers.setStaticField(WelcomeActivity.class, "firstLaunch", true);
		UpdateManager manager = UpdateManager.getInstance();
		ReflectionHelpers.setField(manager, "context", RuntimeEnvironment.getApplication());
		ReflectionHelpers.setField(manager, "currentVersion", null);
		ReflectionHelpers.setField(manager, "listener", null);
		ReflectionHelpers.setField(manager, "versionChecker", null);
		ReflectionHelpers.callInstanceMethod(manager, "restoreVersionInfo");
	}

	public void stop() {
		StandIn.stopServer(server);
	}

	/**
	 * Runs the main looper (and its clock) until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		StandIn.waitForAdvancing(Duration.ofMillis(50), 10000, condition);
	}

	public static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
