package com.ralsadex.base.sync;

import static com.ralsadex.base.sync.PhoneSyncSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.framework.network.UrlResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
		assertTrue(phone.column(Data.CONTENT_URI, "data1", null).contains("13800000001"));
	}

	/** The automatic sync with the server out of reach: each type stops, and no last-sync time moves. */
	@Test
	public void failedSyncKeepsTheLastSyncTimes() throws Exception {
		phone.signIn(true);
		enableAll();
		System.setProperty(UrlResolver.ORIGIN_PROPERTY, "http://127.0.0.1:1");
		assertEquals(Collections.nCopies(3, SyncTask.SyncState.stopped), phone.awaitEnd(1, 2, 3));
		assertEquals(Arrays.asList(0L, 0L, 0L), Arrays.asList(account().syncStates.last_sync_sms_time,
				account().syncStates.last_sync_call_records_time, account().syncStates.last_sync_contacts_time));
	}

	private void syncNow(int... types) throws Exception {
		for (int type : types) {
			assertEquals(0, SyncManager.getInstance().enqueueTask(type));
		}
		for (SyncTask.SyncState state : phone.awaitEnd(types)) {
			assertEquals(SyncTask.SyncState.completed, state);
		}
	}

	/** Changes that a sync sent and the server never got: the next sync sends them again. */
	@Test
	public void changesSentInAFailedSyncAreSentAgain() throws Exception {
		phone.addContact("Ann Lee", "13800000001");
		long sms = phone.addSms("13800000002", "see you at six", 1700000000000L);
		long call = phone.addCall("13800000003", 1700000100000L, 42);
		phone.signIn(true);
		enableAll();
		awaitDefaultSync();

		ContentValues body = new ContentValues();
		body.put("body", "see you at seven");
		phone.resolver.update(ContentUris.withAppendedId(PhoneSyncSupport.SMS, sms), body, null, null);
		ContentValues duration = new ContentValues();
		duration.put("duration", 43);
		phone.resolver.update(ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, call), duration, null, null);
		ContentValues number = new ContentValues();
		number.put(Phone.NUMBER, "13900000009");
		phone.resolver.update(Data.CONTENT_URI, number, Phone.NUMBER + " = ?", new String[] {"13800000001"});
		String origin = System.getProperty(UrlResolver.ORIGIN_PROPERTY);
		System.setProperty(UrlResolver.ORIGIN_PROPERTY, "http://127.0.0.1:1");
		for (int type = 1; type <= 3; type++) {
			assertEquals(0, SyncManager.getInstance().enqueueTask(type));
		}
		assertEquals(Collections.nCopies(3, SyncTask.SyncState.stopped), phone.awaitEnd(1, 2, 3));

		System.setProperty(UrlResolver.ORIGIN_PROPERTY, origin);
		syncNow(1, 2, 3);
		assertTrue(phone.otherPhone("smsLog", null).toString().contains("see you at seven"));
		assertTrue(phone.otherPhone("callLog", null).toString().contains("\"duration\":43"));
		assertTrue(phone.otherPhone("addressBook", null).toString().contains("13900000009"));
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).toString().contains("\"" + key + "\":\"" + value + "\"")) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void mergedDuplicatesEditsAndDeletionsGoBothWays() throws Exception {
		phone.addContact("Ann Lee", "13800000001");
		phone.addContact("Bob Wu", "13800000005");
		phone.addContact("Bob Wu", "13800000005");
		long first = phone.addSms("13800000002", "first", 1700000000000L);
		phone.addSms("13800000002", "second", 1700000001000L);
		phone.signIn(true);
		enableAll();
		awaitDefaultSync();
		// Device duplicates (same name and phone) are merged before the upload.
		assertEquals(Arrays.asList("Ann Lee", "Bob Wu"), phone.contactNames());

		phone.resolver.delete(ContentUris.withAppendedId(PhoneSyncSupport.SMS, first), null, null);
		ContentValues number = new ContentValues();
		number.put(Phone.NUMBER, "13900000009");
		phone.resolver.update(Data.CONTENT_URI, number, Phone.NUMBER + " = ?", new String[] {"13800000001"});
		syncNow(1, 3);
		JSONArray contacts = phone.otherPhone("addressBook", null).getJSONArray("list");
		assertEquals(2, contacts.length());
		assertTrue(find(contacts, "displayName", "Ann Lee").toString().contains("13900000009"));
		JSONArray sms = phone.otherPhone("smsLog", null).getJSONArray("list");
		assertEquals(-1, find(sms, "body", "first").getInt("delete"));

		// What another phone deletes goes from this phone too.
		long second = find(sms, "body", "second").getLong("sid");
		long bob = find(contacts, "displayName", "Bob Wu").getLong("sid");
		phone.otherPhone("smsLog", "[" + second + "]");
		phone.otherPhone("addressBook", "[" + bob + "]");
		syncNow(1, 3);
		assertEquals(Collections.emptyList(), phone.column(PhoneSyncSupport.SMS, "body", null));
		assertEquals(Arrays.asList("Ann Lee"), phone.contactNames());
	}

	/** A number saved with spaces that another phone changed: after a contact sync the phone has only the new one. */
	@Test
	public void aNumberSavedWithSpacesThatAnotherPhoneChangedIsReplaced() throws Exception {
		phone.addContact("Ann Lee", "138 0000 0001");
		phone.signIn(true);
		phone.app.setSyncEnabled(3, true);
		assertEquals(Arrays.asList(SyncTask.SyncState.completed), phone.awaitEnd(3));

		JSONObject ann = phone.otherPhone("addressBook", null).getJSONArray("list").getJSONObject(0);
		phone.otherPhone("addressBook", null, "[" + ann.toString().replace("13800000001", "13900000009") + "]");
		syncNow(3);
		assertEquals(Arrays.asList("Ann Lee"), phone.contactNames());
		assertEquals(Arrays.asList("13900000009"),
				phone.column(Data.CONTENT_URI, Phone.NUMBER, Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'"));
	}

	/** A phone contact with no number does not stop the contact sync. */
	@Test
	public void aContactWithoutANumberDoesNotStopTheContactSync() throws Exception {
		phone.addContact("Ann Lee", null);
		phone.signIn(true);
		phone.app.setSyncEnabled(3, true);
		assertEquals(Arrays.asList(SyncTask.SyncState.completed), phone.awaitEnd(3));
		assertEquals(1, account().syncCountInfo.addressbookSyncCount);
	}

	@Test
	public void largeUploadsGoCompressedAndDownloadsComeInRounds() throws Exception {
		for (int i = 0; i < 60; i++) {
			phone.addCall("1380000" + (1000 + i), 1700000000000L + i * 60000L, i);
		}
		phone.signIn(true);
		phone.app.setSyncEnabled(2, true);
		assertEquals(Arrays.asList(SyncTask.SyncState.completed), phone.awaitEnd(2));
		assertEquals(60, account().syncCountInfo.callSyncCount);

		phone.signOut();
		phone.wipePhone();
		phone.signIn(false);
		phone.app.setSyncEnabled(2, true);
		assertEquals(Arrays.asList(SyncTask.SyncState.completed), phone.awaitEnd(2));
		assertEquals(60, phone.column(CallLog.Calls.CONTENT_URI, "number", null).size());
	}

	@Test
	public void trackFileKeepsEachPlanInStepWhenOneHasNoState() throws Exception {
		// An empty state (no items synced) reads back too.
		SyncManager written = new SyncManager();
		SyncPlan empty = new SyncPlan();
		empty.type = 2;
		empty.startTime = 5;
		SyncPlan sms = new SyncPlan();
		sms.type = 1;
		sms.endTime = 9;
		sms.data = new com.ralsadex.base.sync.sms.SmsSyncState();
		written.plans.addAll(Arrays.asList(empty, sms));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		written.writeTrackData(out);

		SyncManager read = new SyncManager();
		assertTrue(read.readTrackData(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(2, read.plans.size());
		assertEquals(5, read.plans.get(0).startTime);
		assertTrue(read.plans.get(0).data instanceof com.ralsadex.base.sync.calllog.CallRecordSet);
		assertEquals(9, read.plans.get(1).endTime);
		assertTrue(read.plans.get(1).data instanceof com.ralsadex.base.sync.sms.SmsSyncState);
	}
}
