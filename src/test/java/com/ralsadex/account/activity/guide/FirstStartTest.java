package com.ralsadex.account.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The launcher's consent question, the guide shown once, and later starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	private HomeStartSupport standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	private WelcomeActivity launch() {
		return Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	private static Dialog consentAfterTheWait() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void remembersConsentAndGuideSoALaterStartGoesHome() throws Exception {
		WelcomeActivity welcome = launch();
		Dialog consent = consentAfterTheWait();
		((CheckBox) consent.findViewById(R.id.not_remind_cb)).setChecked(true);
		consent.findViewById(R.id.dialog_button2).performClick();
		Intent next = HomeStartSupport.nextStarted(welcome);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// a new process: no question, no guide
		ShadowDialog.reset();
		ReflectionHelpers.setStaticField(WelcomeActivity.class, "firstLaunch", true);
		welcome = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(HomeActivity.class.getName(), HomeStartSupport.nextStarted(welcome).getComponent().getClassName());

		// launched again in the same process: home at once
		welcome = launch();
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelEndsTheAppAndAsksAgainNextTime() throws Exception {
		WelcomeActivity welcome = launch();
		Dialog consent = consentAfterTheWait();
		consent.findViewById(R.id.dialog_button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(UserCenterPrefs.getBoolean2(welcome, "allow_network"));
		assertEquals(0, UserCenterPrefs.getIntOrZero(welcome, "show_guide_times"));

		// opened again in the same process: the question comes again, home waits for it
		ShadowDialog.reset();
		welcome = launch();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertNotNull(consentAfterTheWait());
	}
}
