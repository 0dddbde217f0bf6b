package com.ralsadex.account.activity.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.account.HomeStartSupport;
import com.ralsadex.account.activity.entry.AddAccountEntryActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.china.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * About: the version, and "check version" answered by the stand-in; the add-account entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutCheckVersionTest {
	private HomeStartSupport standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new HomeStartSupport();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	private static String checkVersion(AboutActivity about) throws Exception {
		ShadowToast.reset();
		about.findViewById(R.id.about_check_version_rl).performClick();
		HomeStartSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 && !about.upgrading);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	@Test
	public void checkVersionTellsNoNewerVersionNewVersionOrNetworkError() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent("com.ralsadex.account.intent.about")).setup().get();
		assertEquals("1.0(0001)", ((TextView) about.findViewById(R.id.about_version_tv)).getText().toString());
		assertEquals(View.GONE, about.newVersionView.getVisibility());

		assertEquals(about.getString(R.string.update_no_need), checkVersion(about));
		assertEquals(View.GONE, about.newVersionView.getVisibility());

		standIn.home.publish(about.getPackageName(), 2, "2.0", false, 300 * 1024);
		about.findViewById(R.id.about_check_version_rl).performClick();
		HomeStartSupport.waitFor(() -> about.newVersionView.getVisibility() == View.VISIBLE);

		standIn.server.stop();
		HomeStartSupport.waitFor(() -> !about.upgrading);
		assertEquals(about.getString(R.string.common_network_error), checkVersion(about));
	}

	@Test
	public void addAccountEntryOpensLoginAndFinishesOnSuccess() throws Exception {
		AddAccountEntryActivity entry = Robolectric.buildActivity(AddAccountEntryActivity.class).setup().get();
		entry.findViewById(R.id.add_account_entry_login_btn).performClick();
		Intent login = shadowOf(entry).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(entry).receiveResult(login, android.app.Activity.RESULT_OK, null);
		assertEquals(true, entry.isFinishing());
	}
}
