package com.ralsadex.base.sync;

import static com.ralsadex.base.sync.PhoneSyncSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Contacts, SMS and call-log sync between the phone's providers and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataSyncTest {
	private PhoneSyncSupport phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneSyncSupport().start();
	}

	@After
	public void tearDown() {
		phone.stop();
	}

	private AccountInfo account() {
		return AccountContext.getAccountManager().getAccountInfo();
	}

	private void enableAll() {
		for (int type = 1; type <= 3; type++) {
			phone.app.setSyncEnabled(type, true);
		}
	}

	private void awaitDefaultSync() throws Exception {
		assertEquals(Collections.nCopies(3, SyncTask.SyncState.completed), phone.awaitEnd(1, 2, 3));
	}

	@Test
	public void defaultSyncAfterLoginSendsThePhonesDataAndASecondPhoneReceivesIt() throws Exception {
		phone.addContact("Ann Lee", "13800000001");
		phone.addSms("13800000002", "see you at six", 1700000000000L);
		phone.addCall("13800000003", 1700000100000L, 42);
		phone.signIn(true);
		enableAll();
		awaitDefaultSync();
		assertEquals(1, account().syncCountInfo.addressbookSyncCount);
		assertEquals(1, account().syncCountInfo.smsSyncCount);
		assertEquals(1, account().syncCountInfo.callSyncCount);

		phone.signOut();
		phone.wipePhone();
		phone.signIn(false);
		enableAll();
		awaitDefaultSync();
		assertEquals(Arrays.asList("Ann Lee"), phone.contactNames());
		assertEquals(Arrays.asList("see you at six"), phone.column(PhoneSyncSupport.SMS, "body", null));
		assertEquals(Arrays.asList("13800000002"), phone.column(PhoneSyncSupport.SMS, "address", null));
		assertEquals(Arrays.asList("13800000003"), phone.column(CallLog.Calls.CONTENT_URI, "number", null));
		assertTrue(phone.column(android.provider.ContactsContract.Data.CONTENT_URI, "data1", null).contains("13800000001"));
	}
}
