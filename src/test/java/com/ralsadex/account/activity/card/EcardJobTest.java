package com.ralsadex.account.activity.card;

import static com.ralsadex.account.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;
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

/**
 * The warranty e-card: query, activation, SOAP warranty upload, the offline
 * card, and the boot reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardJobTest {
	private static final String IMEI = "860000000000017";

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		StandIn.register("card@example.com", 2, "secret12");
	}

	@After
	public void tearDown() {
		StandIn.stopServer(server);
	}

	private static Intent nextStarted(Activity from, Class<?> target) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& target.getName().equals(next[0].getComponent().getClassName()));
		return next[0];
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void activatesTheCardUploadsTheWarrantyAndShowsItOffline() throws Exception {
		EcardEndpoints store = EcardEndpoints.of(server);
		// No card on the server: the activation dialog; its positive button opens the activate page.
		EcardTempActivity query = Robolectric.buildActivity(EcardTempActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_button2).performClick();
		Intent activate = nextStarted(query, EcardActivateActivity.class);

		EcardActivateActivity page = Robolectric.buildActivity(EcardActivateActivity.class, activate).setup().get();
		page.findViewById(R.id.ecard_activate_bt).performClick();
		nextStarted(page, HomeActivity.class);
		assertEquals(Build.MODEL, store.cards.get(IMEI)[1]);
		assertTrue(EcardUtil.isActivated(app));
		assertTrue(UserCenterPrefs.getBoolean2(app, "mark_ecard_activated_success"));

		// Online again: the server's card is shown and stored, and the warranty goes up by SOAP.
		String date = store.cards.get(IMEI)[2];
		ActivityController<EcardTempActivity> shown = Robolectric.buildActivity(EcardTempActivity.class).setup();
		waitFor(() -> store.warranties.containsKey(IMEI));
		assertArrayEquals(new String[] {"12345678900", date, Build.MODEL}, store.warranties.get(IMEI));
		assertEquals(IMEI, text(shown.get(), R.id.register_success_imei));
		assertEquals(Build.MODEL, text(shown.get(), R.id.register_success_serial));
		assertEquals(date, text(shown.get(), R.id.register_success_date));
		shown.destroy();

		// Offline: the stored card.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EcardTempActivity offline = Robolectric.buildActivity(EcardTempActivity.class).setup().get();
		assertEquals(IMEI, text(offline, R.id.register_success_imei));
		assertEquals(date, text(offline, R.id.register_success_date));
		assertTrue(!offline.isFinishing());
	}

	@Test
	public void saveAnswersAndSoapResultsFollowTheServer() throws Exception {
		EcardActivateActivity page = Robolectric.buildActivity(EcardActivateActivity.class).setup().get();
		page.findViewById(R.id.ecard_activate_bt).performClick();
		nextStarted(page, HomeActivity.class);
		// A second save of the same IMEI: already saved, back to Home without activating anew.
		EcardActivateActivity again = Robolectric.buildActivity(EcardActivateActivity.class).setup().get();
		again.findViewById(R.id.ecard_activate_bt).performClick();
		nextStarted(again, HomeActivity.class);
		assertEquals(1, EcardEndpoints.of(server).cards.size());

		// The SOAP warranty: T the first time, F with the original date later, -1 on a fault.
		assertEquals(0, EcardUtil.uploadWarranty(app, "u", IMEI, "2026-01-02", "M1"));
		assertEquals(1, EcardUtil.uploadWarranty(app, "u", IMEI, "2026-03-04", "M1"));
		assertEquals("2026-01-02", UserCenterPrefs.getString2(app, "key_original_date"));
		server.stop();
		assertEquals(-1, EcardUtil.uploadWarranty(app, "u", IMEI, "2026-03-04", "M1"));
	}

	@Test
	public void bootRemindsOfAnInactiveCardByNotificationOnLaterBoots() throws Exception {
		UserCenterPrefs.putInt(app, "inform_usercenter_count", 1);
		new BootNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app).getNextStartedService();
		while (!ECardInformService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(app).getNextStartedService();
		}
		assertTrue(start.getBooleanExtra("from_every_boot", false));
		Robolectric.buildService(ECardInformService.class, start).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(1);
		assertNotNull(shown);
		assertEquals("com.ralsadex.account.intent.home", shadowOf(shown.contentIntent).getSavedIntent().getAction());
		assertEquals(2, UserCenterPrefs.getIntOrZero(app, "inform_usercenter_count"));
	}
}
