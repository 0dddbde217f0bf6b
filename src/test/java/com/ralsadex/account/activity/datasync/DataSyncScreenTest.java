package com.ralsadex.account.activity.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.china.R;
import com.ralsadex.base.session.SyncSetting;
import com.ralsadex.base.sync.PhoneSyncSupport;
import com.ralsadex.base.sync.SyncTask.SyncState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The data-sync screen: the consent dialog, the switches and each row's state.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncScreenTest {
	private PhoneSyncSupport phone;
	private ActivityController<DataSyncActivity> controller;
	private DataSyncActivity screen;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneSyncSupport().start();
		phone.addContact("Ann Lee", "13800000001");
		phone.addSms("13800000002", "see you at six", 1700000000000L);
		phone.signIn(true);
		// The default sync's first run passes while every type is still off.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		controller = Robolectric.buildActivity(DataSyncActivity.class).setup();
		screen = controller.get();
	}

	@After
	public void tearDown() {
		// Its sync listener would outlive the test.
		controller.destroy();
		phone.stop();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void answerConsent(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		withText(dialog.getWindow().getDecorView(), screen.getString(button)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int id) {
		CheckBox box = screen.findViewById(id);
		box.setPressed(true);
		box.performClick();
		box.setPressed(false);
	}

	private String status(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private SyncSetting setting() {
		return AccountContext.getAccountManager().getAccountInfo().syncSetting;
	}

	@Test
	public void consentOkSwitchesEveryTypeOnAndEachRowShowsItsSync() throws Exception {
		answerConsent(R.string.ok);
		assertTrue(setting().enableContactsSyncing && setting().enableCallRecordsSyncing && setting().enableSMSSyncing);
		assertTrue(((CheckBox) screen.findViewById(R.id.account_manage_contact_cb)).isChecked());
		assertEquals(screen.getString(R.string.syncing), status(R.id.tv_sms));

		assertEquals(Arrays.asList(SyncState.completed, SyncState.completed, SyncState.completed), phone.awaitEnd(1, 2, 3));
		String done = screen.getString(R.string.last_sync_title) + " ";
		assertTrue(status(R.id.tv_contact), status(R.id.tv_contact).startsWith(done));
		assertTrue(status(R.id.tv_sms).startsWith(done));
		assertEquals(View.GONE, screen.findViewById(R.id.progressbar_sms).getVisibility());
	}

	@Test
	public void consentCancelSwitchesOffAndTheSwitchesStartOrStopTheirSync() throws Exception {
		answerConsent(R.string.cancel);
		assertFalse(setting().enableContactsSyncing || setting().enableCallRecordsSyncing || setting().enableSMSSyncing);

		// Without consent a switch asks again; OK there switches every type on.
		press(R.id.account_manage_sms_cb);
		answerConsent(R.string.ok);
		phone.awaitEnd(1, 2, 3);

		press(R.id.account_manage_contact_cb);
		assertFalse(setting().enableContactsSyncing);
		// On queues the sync, which starts a second later; off before that cancels it.
		press(R.id.account_manage_contact_cb);
		assertTrue(setting().enableContactsSyncing);
		assertEquals(screen.getString(R.string.syncing), status(R.id.tv_contact));
		press(R.id.account_manage_contact_cb);
		assertFalse(setting().enableContactsSyncing);
		assertEquals(Arrays.asList(SyncState.stopped), phone.awaitEnd(3));

		phone.server.stop();
		press(R.id.account_manage_callrecoder_cb);
		press(R.id.account_manage_callrecoder_cb);
		assertEquals(Arrays.asList(SyncState.stopped), phone.awaitEnd(2));
		ImageView warning = screen.findViewById(R.id.progressbar_call);
		assertEquals(View.VISIBLE, warning.getVisibility());
		assertEquals(R.drawable.ic_sync_warning, shadowOf(warning.getDrawable()).getCreatedFromResId());
	}
}
