package com.ralsadex.base.sync;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.provider.CallLogProvider;
import com.ralsadex.stub.provider.ContactsProvider;
import com.ralsadex.stub.provider.SmsProvider;
import com.ralsadex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A phone for the sync tests: the server stand-in, the phone's contacts, SMS and call-log
 * providers registered under their system authorities, and a signed-in user.
 */
public class PhoneSyncSupport {
	public static final String USER = "sync@example.com";
	public static final Uri SMS = Uri.parse("content://sms");

	public StubServer server;
	public AccountContext app;
	public ContentResolver resolver;
	/**
	 * SyncEvents seen, in order.
	 */
	public final List<SyncEvent> events = new java.util.concurrent.CopyOnWriteArrayList<SyncEvent>();
	private final EventListener<SyncEvent> listener = new EventListener<SyncEvent>() {
		@Override
		public void onEvent(SyncEvent event) {
			events.add(event);
		}
	};

	public PhoneSyncSupport start() throws Exception {
		server = StandIn.startServer();
		app = (AccountContext) RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(SmsProvider.class, "mms-sms");
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		NotificationCenter.getInstance().register(SyncEvent.class, listener);
		return this;
	}

	public void stop() {
		// The sync manager is a process-wide singleton that outlives the test.
		SyncManager.getInstance().reset();
		NotificationCenter.getInstance().unregister(SyncEvent.class, listener);
		StandIn.stopServer(server);
	}

	/**
	 * Runs the main looper, its clock going forward, until the condition holds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		StandIn.waitForAdvancing(Duration.ofMillis(200), 20000, condition);
	}

	/**
	 * Waits until each type has ended (completed or stopped) since the last call; returns the
	 * last state of each type in type order.
	 */
	public List<SyncTask.SyncState> awaitEnd(int... types) throws Exception {
		List<SyncTask.SyncState> states = new ArrayList<SyncTask.SyncState>();
		for (int type : types) {
			waitFor(() -> end(type) != null);
			states.add(end(type).state);
		}
		events.clear();
		return states;
	}

	private SyncEvent end(int type) {
		for (SyncEvent e : events) {
			if (e.type == type && (e.state == SyncTask.SyncState.completed || e.state == SyncTask.SyncState.stopped)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Posts under key after act, waited for.
	 */
	public static Object next(String key, Runnable act) throws Exception {
		return StandIn.nextAdvancing(Duration.ofMillis(200), 20000, key, act);
	}

	/**
	 * Registers USER on first use, else logs in: either way the session's login callback runs.
	 */
	public void signIn(boolean register) throws Exception {
		if (register) {
			next("Register", () -> new AccountHelper().register(USER, 2, "secret1"));
			signOut();
		}
		next("Login", () -> new AccountHelper().login(app.getPackageName(), USER, "secret1", null, null));
	}

	public void signOut() throws Exception {
		ResultEvent event = (ResultEvent) next("Logout", () -> new AccountHelper().logout());
		assertTrue(event.errorCode == 0);
		waitFor(() -> !AccountContext.getAccountManager().isAuthorized());
	}

	/**
	 * Another phone: empty providers and no sync state of its own.
	 */
	public void wipePhone() {
		resolver.delete(RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
		resolver.delete(SMS, null, null);
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
		for (File f : app.getDir("sync", 0).listFiles()) {
			f.delete();
		}
	}

	/**
	 * Another phone of the same account: one sync request of kind (addressBook, smsLog, callLog)
	 * from the start, sending deleteId when given; returns the reply.
	 */
	public org.json.JSONObject otherPhone(String kind, String deleteId) throws Exception {
		return otherPhone(kind, deleteId, "[]");
	}

	/**
	 * As otherPhone(kind, deleteId), that phone also sending its edited items, jsonData.
	 */
	public org.json.JSONObject otherPhone(String kind, String deleteId, String jsonData) throws Exception {
		if (otherToken == null) {
			otherToken = new org.json.JSONObject(post("/account/login", "username=" + USER + "&password=secret1"))
					.getString("token");
		}
		return new org.json.JSONObject(post("/sync/sync/" + kind, "username=" + USER + "&token=" + otherToken
				+ "&ts=0&id=0&zip=0&jsonData=" + java.net.URLEncoder.encode(jsonData, "utf-8")
				+ (deleteId == null ? "" : "&deleteId=" + deleteId)));
	}

	private String otherToken;

	private String post(String path, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getOrigin() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes("utf-8"));
		try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "utf-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	public long addContact(String name, String phone) {
		long id = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, id);
		row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, row);
		row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.NUMBER, phone);
		row.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, row);
		return id;
	}

	public long addSms(String address, String body, long date) {
		ContentValues row = new ContentValues();
		row.put("address", address);
		row.put("body", body);
		row.put("date", date);
		row.put("type", 1);
		row.put("read", 1);
		return Long.parseLong(resolver.insert(SMS, row).getLastPathSegment());
	}

	public long addCall(String number, long date, int duration) {
		ContentValues row = new ContentValues();
		row.put("number", number);
		row.put("type", CallLog.Calls.INCOMING_TYPE);
		row.put("date", date);
		row.put("duration", duration);
		row.put("name", "");
		return Long.parseLong(resolver.insert(CallLog.Calls.CONTENT_URI, row).getLastPathSegment());
	}

	/**
	 * Column values of the rows of uri, in _id order.
	 */
	public List<String> column(Uri uri, String column, String selection) {
		List<String> values = new ArrayList<String>();
		Cursor c = resolver.query(uri, new String[] {column}, selection, null, "_id asc");
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	public List<String> contactNames() {
		return column(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY, "deleted = 0");
	}
}
