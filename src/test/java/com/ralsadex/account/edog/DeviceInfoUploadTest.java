package com.ralsadex.account.edog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.activity.sale.util.DigestUtil;
import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.stub.server.DeviceInfoEndpoints;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device-information upload ("edog"): started on boot and on Wi-Fi, signed, sent once.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUploadTest {
	private static final String IMEI = "860001234567890";
	private HomeStartSupport standIn;
	private Application app;

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/** The started edog service intent among those started by the broadcast, or null. */
	private Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		Intent edog = null;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (new ComponentName(app, FeedbackInformationService.class).equals(started.getComponent())) {
				edog = started;
			}
		}
		return edog;
	}

	private FeedbackInformationService runService(Intent intent) {
		return Robolectric.buildService(FeedbackInformationService.class, intent).create().startCommand(0, 1).get();
	}

	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void bootSendsSignedDeviceInfoOnce() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(12, 4711);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		Intent edog = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runService(edog);
		HomeStartSupport.waitFor(() -> UserCenterPrefs.getBoolean2(app, "keyuploadimei"));

		List<Map<String, String>> uploads = DeviceInfoEndpoints.of(standIn.server).uploads(IMEI);
		assertEquals(1, uploads.size());
		assertEquals("2", uploads.get(0).get("feedback_type"));
		assertEquals("count", uploads.get(0).get("crash_type"));
		assertEquals("4711", uploads.get(0).get("cellid"));
		assertEquals("12", uploads.get(0).get("lac"));
		assertNull(broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
	}

	@Test
	public void wifiStartsTheUploadOnlyWhenNetworkIsAllowed() throws Exception {
		wifi();
		assertNull(broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		UserCenterPrefs.putBoolean(app, "allow_network", true);
		Intent edog = broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runService(edog);
		HomeStartSupport.waitFor(() -> UserCenterPrefs.getBoolean2(app, "keyuploadimei"));
		assertEquals(1, DeviceInfoEndpoints.of(standIn.server).uploads(IMEI).size());
		assertNull(broadcast(new Intent("com.ralsadex.account.networkallow")));
	}

	@Test
	public void failedUploadIsNotRecorded() throws Exception {
		standIn.server.stop();
		FeedbackInformationService service = runService(new Intent(app, FeedbackInformationService.class));
		HomeStartSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertFalse(FeedbackCollector.hasUploadedImei(app));
	}

	/** vk signs every field in the order sent, with the salt appended; cell values are signed as sent. */
	@Test
	public void signatureCoversTheFieldsInOrderWithSalt() {
		UserCenterPrefs.putString(app, "keycellid", "4711");
		Map<String, String> sent = new LinkedHashMap<String, String>();
		for (NameValuePair pair : new FeedbackCollector(app).buildFeedbackParams()) {
			sent.put(pair.getName(), pair.getValue());
		}
		assertEquals("4711", sent.get("cellid"));
		assertEquals("0", sent.get("lac"));
		assertTrue(sent.get("salt").startsWith("wad" + IMEI));
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> field : sent.entrySet()) {
			if (field.getKey().equals("salt")) {
				break;
			}
			signed.append(signed.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
		}
		assertEquals(DigestUtil.sha1(signed + sent.get("salt")), sent.get("vk"));
		assertNotEquals(DigestUtil.sha1(signed.toString().replace("4711", "4712") + sent.get("salt")), sent.get("vk"));
	}
}
