package com.ralsadex.account.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.StandIn;
import com.ralsadex.account.authentication.setupwizard.WizardEntryActivity;
import com.ralsadex.base.session.SyncSetting;
import com.ralsadex.base.sync.PhoneSyncSupport;
import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.base.sync.SyncTask.SyncState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * The Android side: the account of the app's type, the authenticator and the sync adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSyncTest {
	private static final String TYPE = "com.ralsadex.account";

	private PhoneSyncSupport phone;

	@Before
	public void setUp() throws Exception {
		phone = new PhoneSyncSupport().start();
	}

	@After
	public void tearDown() {
		phone.stop();
	}

	private Account[] accounts() {
		return AccountManager.get(phone.app).getAccountsByType(TYPE);
	}

	static class Response extends IAccountAuthenticatorResponse.Stub {
		Bundle result;

		@Override
		public void onResult(Bundle value) {
			result = value;
		}

		@Override
		public void onRequestContinued() {
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
		}
	}

	@Test
	public void signedInUserIsAnAccountThatTheAuthenticatorAddsByTheWizardAndRemovesByLogout() throws Exception {
		phone.signIn(true);
		assertEquals(Arrays.asList(new Account(PhoneSyncSupport.USER, TYPE)), Arrays.asList(accounts()));

		Service service = Robolectric.buildService(UserCenterService.class).create().get();
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		shadowOf(phone.app).grantPermissions("android.permission.ACCOUNT_MANAGER");
		Bundle options = new Bundle();
		options.putString("from", "setup");
		Response added = new Response();
		authenticator.addAccount(added, TYPE, null, null, options);
		Intent wizard = added.result.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(WizardEntryActivity.class.getName(), wizard.getComponent().getClassName());
		assertTrue(wizard.getBooleanExtra("isSetUp", false));

		Response removal = new Response();
		authenticator.getAccountRemovalAllowed(removal, accounts()[0]);
		assertTrue(removal.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
		PhoneSyncSupport.waitFor(() -> accounts().length == 0);
		assertFalse(AccountContext.getAccountManager().isAuthorized());
	}

	private static ISyncAdapter adapter(Class<? extends Service> type) {
		Service service = Robolectric.buildService(type).create().get();
		return ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
	}

	/**
	 * Starts the adapter's sync of the signed-in account as Android's sync manager does; its
	 * result arrives in done[0].
	 */
	private ISyncContext startSync(ISyncAdapter binder, String authority, SyncResult[] done) throws Exception {
		ISyncContext context = new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				done[0] = result;
			}
		};
		// Only the system (Android's sync manager) may start an adapter's sync.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		binder.startSync(context, authority, accounts()[0], new Bundle());
		return context;
	}

	@Test
	public void eachSyncAdapterRunsItsSyncWhenAndroidAsks() throws Exception {
		phone.addContact("Ann Lee", "13800000001");
		phone.addSms("13800000002", "see you at six", 1700000000000L);
		phone.addCall("13800000003", 1700000100000L, 42);
		phone.signIn(true);
		// The default sync's first run passes while every type is still off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Object[][] adapters = {
			{SyncContactService.class, ContactsContract.AUTHORITY, 3},
			{SyncSmsService.class, "sms", 1},
			{SyncCallLogService.class, CallLog.AUTHORITY, 2},
		};
		for (Object[] adapter : adapters) {
			@SuppressWarnings("unchecked")
			ISyncAdapter binder = adapter((Class<? extends Service>) adapter[0]);
			SyncResult[] done = new SyncResult[1];
			startSync(binder, (String) adapter[1], done);
			PhoneSyncSupport.waitFor(() -> done[0] != null);
			assertEquals(Arrays.asList(SyncState.completed), phone.awaitEnd((Integer) adapter[2]));
		}
		SyncSetting setting = AccountContext.getAccountManager().getAccountInfo().syncSetting;
		assertTrue(setting.enableContactsSyncing && setting.enableSMSSyncing && setting.enableCallRecordsSyncing);
		assertEquals(1, AccountContext.getAccountManager().getAccountInfo().syncCountInfo.addressbookSyncCount);
	}

	/** Android cancels a contacts sync while its task is queued: the adapter finishes, and the next request syncs. */
	@Test
	public void aSyncCancelledWhileQueuedEndsAndTheNextOneRuns() throws Exception {
		phone.signIn(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		ISyncAdapter binder = adapter(SyncContactService.class);
		SyncResult[] first = new SyncResult[1];
		ISyncContext context = startSync(binder, ContactsContract.AUTHORITY, first);
		// The task is queued and its "ready" has reached the adapter.
		StandIn.waitFor(() -> !phone.events.isEmpty());
		assertEquals(SyncState.ready, SyncManager.getInstance().getTaskState(3));
		binder.cancelSync(context);
		PhoneSyncSupport.waitFor(() -> first[0] != null);
		assertEquals(Arrays.asList(SyncState.stopped), phone.awaitEnd(3));

		SyncResult[] second = new SyncResult[1];
		startSync(binder, ContactsContract.AUTHORITY, second);
		PhoneSyncSupport.waitFor(() -> second[0] != null);
		assertFalse(second[0].syncAlreadyInProgress);
		assertEquals(Arrays.asList(SyncState.completed), phone.awaitEnd(3));
	}

	@Test
	public void anAdaptersWaitEndsOnlyWhenItsOwnTypeEnds() {
		ContactSyncAdapter adapter = new ContactSyncAdapter(phone.app, true);
		ReflectionHelpers.setField(adapter, "waitingForSync", false);
		SyncEvent event = new SyncEvent();
		event.state = SyncState.completed;
		event.type = 1;
		ContactSyncStateListener listener = new ContactSyncStateListener(adapter);
		listener.onEvent(event);
		assertFalse(ReflectionHelpers.<Boolean>getField(adapter, "waitingForSync"));
		event.type = 3;
		listener.onEvent(event);
		assertTrue(ReflectionHelpers.<Boolean>getField(adapter, "waitingForSync"));
	}
}
