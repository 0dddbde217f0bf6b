/*
 * Screen for turning contacts, call-record and SMS sync on and off and for showing each one's
 * progress; these are sync types 3, 2 and 1 throughout. initContent loads the account, finds the
 * views and registers SyncStateListener. It then binds listeners at once if "allow_user_info" is
 * stored as true, and otherwise shows a consent dialog. A tap on a box first passes through
 * onClick, which sends the user to consent when it is missing. onCheckedChanged then acts on
 * pressed changes: it writes that type's sync flag and enqueues or updates its task. Sync events
 * and onResume both redraw rows through updateSyncState.
 */
package com.ralsadex.account.activity.datasync;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.SyncSetting;
import com.ralsadex.base.session.SyncStates;
import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.base.sync.SyncPlan;
import com.ralsadex.base.sync.SyncTask;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.base.sync.sms.SmsDbUtil;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据同步
 */
public class DataSyncActivity extends TitleBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Loaded in initContent; the three progress images share this one animation.
	 */
	Animation rotateAnimation;
	CheckBox contactsCheckBox;
	CheckBox callRecordsCheckBox;
	CheckBox smsCheckBox;
	TextView contactsStatusView;
	TextView callRecordsStatusView;
	TextView smsStatusView;
	// 联系人同步动画图片
	ImageView contactProgress;
	// 通话记录同步动画图片
	ImageView callRecordsProgress;
	// 短信记录同步动画图片
	ImageView smsProgress;
	// 是否允许同步
	boolean allowUserInfoChecked = false;
	/**
	 * Gates the checkboxes in onClick for this session. allowUserInfoChecked only mirrors the
	 * dialog's own checkbox and is the value saved under "allow_user_info".
	 */
	boolean userInfoAllowed = false;
	/**
	 * Null when AccountContext has no manager; the dialog listeners, SyncStateListener and
	 * onResume test it before use.
	 */
	AccountManager2 accountManager;
	/**
	 * Null when there is no manager or no account info, and then the dialog listeners make no sync
	 * changes.
	 */
	SyncSetting syncSetting;
	/**
	 * refreshSyncStates and bindListeners read this without a null check, so they need a loaded
	 * account.
	 */
	private AccountInfo accountInfo;
	// 数据同步管理类
	SyncManager syncManager = SyncManager.getInstance();
	/**
	 * 定制日期显示格式.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * 同步状态监听
	 */
	private EventListener<SyncEvent> syncListener = new SyncStateListener(this);

	/**
	 * 刷新数据同步状态
	 * 
	 * @param progressbar
	 *            同步状态view
	 * @param statusView
	 *            同步时间显示
	 * @param lastSyncTime
	 *            最后一次同步时间
	 * @param state
	 *            状态
	 * @param syncStatus
	 *            同步结果，非0且非-5时显示警告
	 */
	final void updateSyncState(ImageView progressbar, TextView statusView, long lastSyncTime, SyncTask.SyncState state,
			int syncStatus) {
		// A queued (ready) task and a running task both show the rotating image and the "syncing"
		// text.
		if (state.equals(SyncState.ready) || state.equals(SyncState.syncing)) {
			// 数据同步动画显示
			progressbar.setImageResource(R.drawable.progressing_ani);
			progressbar.setVisibility(View.VISIBLE);
			progressbar.startAnimation(rotateAnimation);
			statusView.setText(getString(R.string.syncing));
		} else {
			// Any other state stops the animation, and syncStatus decides the icon.
			progressbar.clearAnimation();

			// Callers pass SyncPlan.count or SyncEvent.count as syncStatus. A value of 0 or -5
			// hides the icon, and any other value, such as 2, shows the warning drawable.
			if (syncStatus == 0 || syncStatus == -5) {
				progressbar.setVisibility(View.GONE);
			} else {
				progressbar.setImageResource(R.drawable.ic_sync_warning);
				progressbar.setVisibility(View.VISIBLE);
			}

			// 上次同步时间显示
			String displayPrefix = getString(R.string.last_sync_title);
			// A time of 0 means no sync has happened yet. Otherwise the epoch milliseconds are
			// shown after the prefix as yyyy-MM-dd HH:mm in the device's default time zone.
			if (lastSyncTime == 0) {
				statusView.setText(R.string.no_sync);
			} else {
				statusView.setText(displayPrefix + " " + dateFormat.format(new Date(lastSyncTime)));
			}
		}
	}

	/**
	 * 刷新状态
	 */
	private void refreshSyncStates() {
		// Redraws all three rows from the stored settings and the sync manager without touching
		// listeners. onResume calls it only for an authorized account.
		SyncStates syncStates = accountInfo.syncStates;

		// 联系人同步状态
		boolean contactsUploadable = syncSetting.enableContactsSyncing;
		// onCheckedChanged acts only on pressed buttons and so ignores this programmatic
		// setChecked; redrawing does not enqueue a task.
		contactsCheckBox.setChecked(contactsUploadable);
		SyncTask.SyncState contactsSyncStatus = syncManager.getTaskState(3);
		SyncPlan contactsPlan = syncManager.findPlan(3);
		int contacts_count = 0;
		// With no plan for the type, the count stays 0, which updateSyncState treats as no
		// warning.
		if (contactsPlan != null) {
			contacts_count = contactsPlan.count;
		}
		long contactsLastSyncTime = syncStates.last_sync_contacts_time;
		updateSyncState(contactProgress, contactsStatusView, contactsLastSyncTime, contactsSyncStatus, contacts_count);

		// 通话记录同步状态
		boolean callRecordsUploadable = syncSetting.enableCallRecordsSyncing;
		callRecordsCheckBox.setChecked(callRecordsUploadable);
		SyncTask.SyncState callRecordsSyncStatus = syncManager
				.getTaskState(2);
		SyncPlan CrPlan = syncManager.findPlan(2);
		int call_count = 0;
		if (CrPlan != null) {
			call_count = CrPlan.count;
		}
		long callRecordsLastSyncTime = syncStates.last_sync_call_records_time;
		updateSyncState(callRecordsProgress, callRecordsStatusView, callRecordsLastSyncTime, callRecordsSyncStatus, call_count);

		// 短信记录同步状态
		boolean smsUploadable = syncSetting.enableSMSSyncing;
		smsCheckBox.setChecked(smsUploadable);
		SyncTask.SyncState smsSyncStatus = syncManager.getTaskState(1);
		SyncPlan SmPlan = syncManager.findPlan(1);
		int sms_count = 0;
		if (SmPlan != null) {
			sms_count = SmPlan.count;
		}
		long smsLastSyncTime = syncStates.last_sync_sms_time;
		updateSyncState(smsProgress, smsStatusView, smsLastSyncTime, smsSyncStatus, sms_count);
	}

	/**
	 * Draws the same state as refreshSyncStates, then sets this activity as change listener of the
	 * three boxes and registers syncListener. Drawing comes first, so its setChecked calls run
	 * before any change listener is set. Callers invoke it once consent is known.
	 */
	final void bindListeners() {
		SyncStates syncStates = accountInfo.syncStates;

		// 联系人同步状态
		boolean contactsUploadable = syncSetting.enableContactsSyncing;
		contactsCheckBox.setChecked(contactsUploadable);
		SyncTask.SyncState contactsSyncStatus = syncManager
				.getTaskState(3);
		SyncPlan contactsPlan = syncManager.findPlan(3);
		int contacts_count = 0;
		if (contactsPlan != null) {
			contacts_count = contactsPlan.count;
		}
		long contactsLastSyncTime = syncStates.last_sync_contacts_time;
		updateSyncState(contactProgress, contactsStatusView, contactsLastSyncTime, contactsSyncStatus, contacts_count);

		// 通话记录同步状态
		boolean callRecordsUploadable = syncSetting.enableCallRecordsSyncing;
		callRecordsCheckBox.setChecked(callRecordsUploadable);
		SyncTask.SyncState callRecordsSyncStatus = syncManager
				.getTaskState(2);
		SyncPlan CrPlan = syncManager.findPlan(2);
		int call_count = 0;
		if (CrPlan != null) {
			call_count = CrPlan.count;
		}
		long callRecordsLastSyncTime = syncStates.last_sync_call_records_time;
		updateSyncState(callRecordsProgress, callRecordsStatusView, callRecordsLastSyncTime, callRecordsSyncStatus, call_count);

		// 短信记录同步状态
		boolean smsUploadable = syncSetting.enableSMSSyncing;
		smsCheckBox.setChecked(smsUploadable);
		SyncTask.SyncState smsSyncStatus = syncManager.getTaskState(1);
		SyncPlan SmPlan = syncManager.findPlan(1);
		int sms_count = 0;
		if (SmPlan != null) {
			sms_count = SmPlan.count;
		}
		long smsLastSyncTime = syncStates.last_sync_sms_time;
		updateSyncState(smsProgress, smsStatusView, smsLastSyncTime, smsSyncStatus, sms_count);

		contactsCheckBox.setOnCheckedChangeListener(this);
		callRecordsCheckBox.setOnCheckedChangeListener(this);
		smsCheckBox.setOnCheckedChangeListener(this);

		// 注册同步状态的监听
		NotificationCenter.getInstance().register(SyncEvent.class, syncListener);
	}

	/**
	 * Boxes get only click listeners here, which route taps to onClick for the consent check.
	 * Change listeners are added later by bindListeners.
	 */
	private void initViews() {
		contactsCheckBox = (CheckBox) findViewById(R.id.account_manage_contact_cb);
		callRecordsCheckBox = (CheckBox) findViewById(R.id.account_manage_callrecoder_cb);
		smsCheckBox = (CheckBox) findViewById(R.id.account_manage_sms_cb);
		contactsStatusView = (TextView) findViewById(R.id.tv_contact);
		callRecordsStatusView = (TextView) findViewById(R.id.tv_calllog);
		smsStatusView = (TextView) findViewById(R.id.tv_sms);
		contactProgress = (ImageView) findViewById(R.id.progressbar_contact);
		callRecordsProgress = (ImageView) findViewById(R.id.progressbar_call);
		smsProgress = (ImageView) findViewById(R.id.progressbar_sms);

		findViewById(R.id.user_info_storage_rl).setOnClickListener(this);
		findViewById(R.id.picture_click_layout).setOnClickListener(this);

		contactsCheckBox.setOnClickListener(this);
		callRecordsCheckBox.setOnClickListener(this);
		smsCheckBox.setOnClickListener(this);
	}

	private void checkSmsWriteAllowed() {
		// Only shows a toast when SmsDbUtil.enabled is false; syncSms still enqueues the task.
		boolean canSend = SmsDbUtil.enabled;
		if (!canSend) {
			UiHelper.showToastResource(this, R.string.sms_write_not_allowed, false);
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_data_sync;
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {

		AppUtils.enableStrictMode(getApplicationContext());
		
		// Either a missing manager or missing account info leaves syncSetting null, which the
		// dialog listeners check.
		accountManager = AccountContext.getAccountManager();
		if (accountManager != null) {
			accountInfo = accountManager.getAccountInfo();
			if (accountInfo != null) {
				syncSetting = accountInfo.syncSetting;
			}
		}
		// Must be loaded before any updateSyncState call, because the ready and syncing states
		// start it.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_ani);
		initViews();
		// 注册同步状态的监听
		NotificationCenter.getInstance().register(SyncEvent.class, syncListener);

		/**
		 * 允许采集用户数据
		 */
		if (UserCenterPrefs.getBoolean2(this, "allow_user_info")) {
			// A stored consent skips the dialog and binds the listeners at once.
			userInfoAllowed = true;
			bindListeners();
		} else {
			// 弹出协议提示对话框
			ConfirmDialogHelper.showConfirmDialog(
					this,
					getString(R.string.waring),
					0,
					getString(R.string.allow_user_info),
					getString(R.string.ok),
					getString(R.string.cancel),
					new AllowDialogSyncListener(this),
					new AllowCheckChangeListener(this));
		}
	}

	@Override
	protected void onTitleReady() {
		setTitleResId(R.string.data_sync);
		setTitleIcon((Drawable) null);
		setBackButtonVisible(true);
	}

	/**
	 * 允许用户数据同步提示
	 */
	public void inflateContent() {
		// Shown when a box is tapped before consent. Unlike the startup dialog, its positive
		// button also enables the three boxes.
		ConfirmDialogHelper.showConfirmDialog(
				this,
				getString(R.string.waring),
				0,
				getString(R.string.allow_user_info),
				getString(R.string.ok),
				getString(R.string.cancel),
				new AllowDialogEnableListener(this),
				new SyncCheckChangeListener(this));
	}

	public void syncContacts() {
		// An enqueue result of -6 gets the no-network toast and leaves the status text alone. Any
		// other result shows "syncing" until a sync event redraws the row.
		if (syncManager.enqueueTask(3) == -6) {
			UiHelper.showToastResource(this, R.string.none_network_toast, false);
		} else {
			contactsStatusView.setText(getString(R.string.syncing));
		}
	}

	public void syncCallRecords() {
		if (syncManager.enqueueTask(2) == -6) {
			UiHelper.showToastResource(this, R.string.none_network_toast, false);
		} else {
			callRecordsStatusView.setText(getString(R.string.syncing));
		}
	}

	public void syncSms() {
		// The SMS write check runs first and only adds a toast.
		checkSmsWriteAllowed();
		if (syncManager.enqueueTask(1) == -6) {
			UiHelper.showToastResource(this, R.string.none_network_toast, false);
		} else {
			smsStatusView.setText(getString(R.string.syncing));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes made in code, such as those from refreshSyncStates or SyncStateListener, stop
		// here. Only a change made while the box is pressed writes settings or starts work.
		if (!buttonView.isPressed()) {
			return;
		}

		int id = buttonView.getId();
		if (id == R.id.account_manage_contact_cb) {
			((AccountContext) AccountContext.getInstance())
			.setSyncEnabled(3, isChecked);

			if (isChecked) {
				syncContacts();
			} else {
				// Turning a type off stores the flag and asks the manager to update that one task
				// instead of enqueueing it.
				syncManager.updateTasks(new Integer[]{Integer.valueOf(3)});
			}
		} else if (id == R.id.account_manage_callrecoder_cb) {
			((AccountContext) AccountContext.getInstance())
			.setSyncEnabled(2, isChecked);

			if (isChecked) {
				syncCallRecords();
			} else {
				syncManager.updateTasks(new Integer[]{Integer.valueOf(2)});
			}
		} else if (id == R.id.account_manage_sms_cb) {
			((AccountContext) AccountContext.getInstance())
			.setSyncEnabled(1, isChecked);

			if (isChecked) {
				syncSms();
			} else {
				syncManager.updateTasks(new Integer[]{Integer.valueOf(1)});
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.account_manage_contact_cb) {
			// The box has already toggled when this click arrives, so it is forced back off and
			// the consent dialog opens. With consent, nothing happens here and onCheckedChanged
			// does the work.
			if (!userInfoAllowed) {
				contactsCheckBox.setChecked(false);
				inflateContent();
				return;
			}
		} else if (id == R.id.account_manage_callrecoder_cb) {
			if (!userInfoAllowed) {
				callRecordsCheckBox.setChecked(false);
				inflateContent();
				return;
			}
		} else if (id == R.id.account_manage_sms_cb) {
			if (!userInfoAllowed) {
				smsCheckBox.setChecked(false);
				inflateContent();
				return;
			}
		} else if (id != R.id.account_manage_picture_cb) {
			if (id == R.id.picture_click_layout) {
				Intent pictureIntent = new Intent(Intent.ACTION_VIEW);
				pictureIntent.setType("image/*");
				startActivity(pictureIntent);
			} else if (id == R.id.user_info_storage_rl) {
				Intent intent = new Intent("com.ralsadex.account.intent.storage");
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registrations made in initContent and bindListeners.
		NotificationCenter.getInstance().unregister(SyncEvent.class, syncListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (accountManager != null) {
			// Only an authorized account refreshes its session and redraws, because
			// refreshSyncStates reads account info and settings without checks.
			if (accountManager.isAuthorized()) {
				((AccountContext) AccountContext.getInstance()).refreshSession();
				refreshSyncStates();
			}
		}
	}
}
