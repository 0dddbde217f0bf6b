package com.ralsadex.account.activity.chinasale;

import static com.ralsadex.account.StandIn.lastToast;
import static com.ralsadex.account.StandIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.LocationClient;
import com.google.gson.JsonParser;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.homestat.SaleDataManager;
import com.ralsadex.account.activity.sale.util.StationDialer;
import com.ralsadex.account.china.R;
import com.ralsadex.stub.server.SaleEndpoints;
import com.ralsadex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * After-sale service sites: the list by province and city, its update from the
 * stand-in, dialing, and the nearby sites found through location and the geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSitesJobTest {
	private static final String SITES = "[{\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"南山区\",\"title\":\"Nanshan\","
			+ "\"address\":\"深圳市南山区科技路1号\",\"ServiceAddress\":\"深圳市\",\"ServicePhone\":\"0755-1, 0755-2\",\"location\":[113.9,22.5]},"
			+ "{\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"福田区\",\"title\":\"Futian\","
			+ "\"address\":\"深圳市福田区中心路2号\",\"ServiceAddress\":\"深圳市\",\"ServicePhone\":\"0755-3\",\"location\":[114.0,22.5]},"
			+ "{\"province\":\"北京市\",\"city\":\"北京市\",\"district\":\"海淀区\",\"title\":\"Haidian\","
			+ "\"address\":\"北京市海淀区中关村大街3号\",\"ServiceAddress\":\"北京市\",\"ServicePhone\":\"010-1\",\"location\":[116.3,39.9]}]";

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIn.stopServer(server);
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((HomeStatInfo) adapter.getItem(i)).title);
		}
		return titles;
	}

	private void menu(ChinaServiceSitesActivity sites, int item) {
		sites.findViewById(R.id.more_ib).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	/**
	 * A fix at the given place, which the client's geocoder names city and district.
	 */
	private void fix(LocationClient client, double latitude, double longitude, String city, String district) throws Exception {
		Address address = new Address(Locale.SIMPLIFIED_CHINESE);
		address.setLocality(city);
		address.setSubLocality(district);
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(client)).setFromLocation(Arrays.asList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void listsUpdatesDialsAndFindsNearbySites() throws Exception {
		ChinaServiceSitesActivity sites = Robolectric.buildActivity(ChinaServiceSitesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) sites.findViewById(R.id.service_sites_lv);
		assertEquals(Arrays.asList("Beijing Haidian Service Center"), titles(list));

		// A newer list on the stand-in: fetched, saved and shown; asked again, nothing newer.
		SaleEndpoints.of(server).publish("2026-12-01 10:00:00", JsonParser.parseString(SITES).getAsJsonArray());
		menu(sites, R.id.setting_tv);
		waitFor(() -> titles(list).equals(Arrays.asList("Haidian")));
		assertEquals(app.getString(R.string.station_update_to_the_newest), lastToast());
		assertTrue(new File(app.getFilesDir(), "HomeRepairStation.json").exists());
		menu(sites, R.id.setting_tv);
		waitFor(() -> app.getString(R.string.station_no_available_update).equals(lastToast()));

		// A site's number is dialed.
		list.getAdapter().getView(0, null, list).findViewById(R.id.service_phone_ib).performClick();
		Intent dial = shadowOf(sites).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-1", dial.getDataString());

		// Nearby: with GPS and consent, a fix in Beijing opens the nearby page for 北京 / 海淀区.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowGeocoder.setIsPresent(true);
		menu(sites, R.id.outbox_tv);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fix(sites.locationClient, 39.98, 116.31, "北京市", "海淀区");
		final Intent[] nearby = new Intent[1];
		waitFor(() -> (nearby[0] = shadowOf(sites).getNextStartedActivity()) != null);
		assertEquals(NearbyServiceSiteActivity.class.getName(), nearby[0].getComponent().getClassName());
		assertEquals("北京", nearby[0].getStringExtra("city"));
		assertEquals("海淀区", nearby[0].getStringExtra("district"));

		NearbyServiceSiteActivity page = Robolectric.buildActivity(NearbyServiceSiteActivity.class, nearby[0]).setup().get();
		ListView near = (ListView) page.findViewById(R.id.nearby_sites_lv);
		waitFor(() -> titles(near).equals(Arrays.asList("Haidian")));
		assertEquals(app.getString(R.string.service_nearby_acquire_success), lastToast());

		// Refreshed in Shenzhen: the new fix's sites replace the list.
		page.findViewById(R.id.refresh_ib).performClick();
		fix(page.locationClient, 22.54, 113.94, "深圳市", "南山区");
		waitFor(() -> titles(near).equals(Arrays.asList("Nanshan", "Futian")));
	}

	@Test
	public void groupsSitesByProvinceAndCityAndSplitsTheirNumbers() throws Exception {
		SaleDataManager manager = new SaleDataManager(app);
		List<HomeStatInfo> stations = manager.loadStations();
		Map<String, Map<String, List<HomeStatInfo>>> grouped = manager.groupStations(stations);
		assertEquals(2, grouped.get("Guangdong").size());
		assertEquals("Shenzhen Nanshan Service Center", grouped.get("Guangdong").get("Shenzhen").get(0).title);
		assertEquals(grouped.keySet(), manager.provincesOf(stations));
		assertEquals(grouped.get("Guangdong").keySet(), manager.citiesOf("Guangdong", stations));

		assertArrayEquals(new String[] {"0755-1", "0755-2", "0755-3", "0755-4"}, StationDialer.splitNumbers("0755-1, 0755-2、0755-3/ 0755-4"));
		assertEquals("0755-1\n0755-2", StationDialer.joinNumbersForDisplay("0755-1 / 0755-2"));
		assertEquals("NA", StationDialer.joinNumbersForDisplay(""));
	}
}
