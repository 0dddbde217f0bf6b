package com.ralsadex.account.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.activity.picc.brokenscreen.PiccWebActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home: the title, the banner from the stand-in, the menu with and without the insurance entry,
 * and leaving with two Backs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private static final String APP = "com.ralsadex.account.china ";

	private HomeStartSupport standIn;
	/**
	 * Screens the test started, destroyed after it, so that their listeners go.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : opened) {
			controller.destroy();
		}
		standIn.stop();
	}

	private <A extends Activity> A start(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	private HomeActivity home(int entries) throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		GridView grid = (GridView) home.findViewById(R.id.menu_gridview);
		HomeStartSupport.waitFor(() -> grid.getAdapter().getCount() == entries && grid.getChildCount() == entries);
		return home;
	}

	/**
	 * What each menu entry starts, in order.
	 */
	private static List<String> openEach(HomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.menu_gridview);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).findViewById(R.id.munu_icon).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			Object out = intent.getSerializableExtra("out");
			opened.add(intent.getComponent() != null ? intent.getComponent().getPackageName() + " "
					+ intent.getComponent().getClassName().replaceAll(".*\\.", "")
					: intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
					+ (out != null ? " " + ((Class<?>) out).getSimpleName() : ""));
		}
		return opened;
	}

	@Test
	public void bannerShowsTheServersPicturesAdvancesAndOpensItsLink() throws Exception {
		standIn.home.addBanner("http://forum.example/thread/1");
		standIn.home.addBanner("http://forum.example/thread/2");
		HomeActivity home = home(8);
		HomeRollPicturesController banner = ReflectionHelpers.getField(home, "rollPictures");
		// The built-in pictures are bitmaps too: wait until the server's have all come in, the
		// clock standing, so that the first 3.5 s tick comes after.
		StandIn.waitFor(() -> new File(home.getFilesDir(), "rollpictures").exists()
				&& banner.pageViews.stream().noneMatch(page -> page.isDrawing()));
		assertTrue(banner.pageViews.get(1).getDrawable() instanceof BitmapDrawable);
		assertEquals(4, banner.pageViews.size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_btn).getVisibility());

		banner.pageViews.get(1).performClick();
		assertEquals("http://forum.example/thread/2", shadowOf(home).getNextStartedActivity().getDataString());

		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		int shown = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(shown + 1, pager.getCurrentItem());
	}

	@Test
	public void menuWithoutInsuranceHasEightEntriesAndSendsSignedOutUsersToLogin() throws Exception {
		HomeActivity home = home(8);
		assertEquals(Arrays.asList(APP + "EcardTempActivity",
				"com.ralsadex.account.intent.login UserInformationActivity",
				"com.ralsadex.account.intent.login DataSyncActivity",
				"android.intent.action.VIEW http://shop.example/wap/goods/index.html",
				"android.intent.action.VIEW http://forum.example/forum.php",
				"com.tclmarket WelcomeActivity",
				APP + "ChinaServiceSitesActivity",
				APP + "FeedbackClauseActivity"), openEach(home));
	}

	@Test
	public void menuWithInsuranceHasNineEntriesAndTheInsuranceEntryLogsInFirst() throws Exception {
		standIn.home.offerInsurance(AppUtils.getPhoneModel(), "Broken screen cover");
		HomeActivity home = home(9);
		List<String> opened = openEach(home);
		assertEquals(9, opened.size());
		assertEquals("com.ralsadex.account.intent.login PiccWebActivity", opened.get(1));
		assertEquals("com.ralsadex.account.intent.login UserInformationActivity", opened.get(2));
		assertEquals(APP + "FeedbackClauseActivity", opened.get(8));
	}

	@Test
	public void signedInTitleShowsTheAccountAndInsuranceOpensItsPage() throws Exception {
		String user = "ann@example.com";
		new AccountHelper().register(user, 2, "secret1");
		HomeStartSupport.waitFor(() -> AccountContext.getAccountManager().isAuthorized());
		standIn.home.offerInsurance(AppUtils.getPhoneModel(), "Broken screen cover");
		HomeActivity home = home(9);
		assertEquals(user, ((TextView) home.findViewById(R.id.account_name)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.login_btn).getVisibility());

		GridView grid = (GridView) home.findViewById(R.id.menu_gridview);
		grid.getChildAt(1).findViewById(R.id.munu_icon).performClick();
		Intent picc = shadowOf(home).getNextStartedActivity();
		assertEquals(PiccWebActivity.class.getName(),
				home.getPackageManager().resolveActivity(picc, 0).activityInfo.name);
		PiccWebActivity page = start(PiccWebActivity.class, picc);
		String url = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.view_content)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(standIn.server.getOrigin() + "/picc/brokenscreen?model="));
		assertTrue(url, url.endsWith("&uid=" + AccountContext.getAccountManager().getAccountInfo().uid));
	}

	@Test
	public void twoBacksWithinTwoSecondsLeave() throws Exception {
		HomeActivity home = home(8);
		back(home);
		assertEquals(home.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	private static void back(HomeActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
