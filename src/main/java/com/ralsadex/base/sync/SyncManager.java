/*
 * Queues and runs sync tasks for three kinds, where types 1, 2 and 3 build SmsSyncTask,
 * CallRecordSyncTask and ContactSyncTask. Each queued task is held in allTasks and moves from
 * waitingTasks to syncingTasks, with at most two running at once. A main-looper handler drives
 * scheduling: message 1 starts the next task and message 2 retries a deferred schedule. Each
 * task's executor reports back through taskListener, which completes, cancels or stops the task
 * and posts a SyncEvent through NotificationCenter. One SyncPlan per type keeps progress and is
 * written to a per-user file by save and read back by load.
 */
package com.ralsadex.base.sync;

import android.content.Context;
import android.os.Looper;

import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.base.sync.calllog.CallRecordSet;
import com.ralsadex.base.sync.calllog.CallRecordSyncTask;
import com.ralsadex.base.sync.contact.ContactSyncState;
import com.ralsadex.base.sync.contact.ContactSyncTask;
import com.ralsadex.base.sync.sms.SmsSyncState;
import com.ralsadex.base.sync.sms.SmsSyncTask;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.BinaryIoUtils;
import com.ralsadex.framework.util.CollectionUtils;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SyncManager {

	/**
	 * Set when plans change; save writes the file only while this is true and clears it after a
	 * successful write.
	 */
	boolean dirty;
	SyncListener2 listener;
	boolean startPending;
	/**
	 * While false, schedulePost defers through message 2 instead of queuing message 1, so that
	 * batch operations end in one scheduling pass.
	 */
	boolean allowSchedule = true;

	/**
	 * True from startSync until stopAll or reset; it blocks a second startSync and makes
	 * checkPlans repost syncRunnable.
	 */
	boolean syncing = false;
	Runnable syncRunnable = new SyncRunnable2(this);

	private SyncListener taskListener = new SyncTaskListenerImpl(this);
	SyncHandler handler = new SyncHandler(this, Looper.getMainLooper());

	/**
	 * Every queued task not yet completed or stopped; findTaskByType searches it, which keeps at
	 * most one task per type.
	 */
	List<SyncTask> allTasks;

	LinkedList<SyncTask> syncingTasks;
	List<SyncTask> waitingTasks;

	/**
	 * At most one plan per type, created by createTask or read by load; a new task reuses its
	 * type's plan.
	 */
	List<SyncPlan> plans;

	SyncManager() {
		allTasks = new ArrayList<SyncTask>();
		syncingTasks = new LinkedList<SyncTask>();
		waitingTasks = new ArrayList<SyncTask>();
		plans = new ArrayList<SyncPlan>();
	}

	public static SyncManager getInstance() {
		return 	SyncManagerHolder.instance;
	}

	/**
	 * Used when a task ends with an error: each task is reset and removed from all three lists,
	 * and its event carries errCode in count. schedulePost runs once after the loop so a waiting
	 * task can take the freed slot.
	 */
	void stopTasks(int errCode, SyncTask... tasks) {

		SyncTask task;

		for (int i = 0; i < tasks.length; i++) {
			task = tasks[i];
			task.setPriority(0);
			task.setState(SyncState.stopped);
			task.clearExecutor();

			synchronized (this) {
				syncingTasks.remove(task);
				waitingTasks.remove(task);
				allTasks.remove(task);
			}
			postEvent(SyncState.stopped, task, errCode);
		}

		schedulePost();
	}

	private void notifyState(SyncState state, SyncTask task) {
		postEvent(state, task, 0);
	}

	/**
	 * count holds errCode (0 when coming from notifyState); type and time are copied from the
	 * task's owner.
	 */
	private void postEvent(SyncState state, SyncTask task, int errCode) {
		SyncEvent event = new SyncEvent();
		event.state = state;
		event.count = errCode;
		event.type = task.owner.type;
		event.time = task.owner.lastSyncTime;
		NotificationCenter.getInstance().post(event);
	}

	private void addTask(SyncTask task) {
		synchronized (this) {
			allTasks.add(task);
		}
	}

	/**
	 * Moves the task from running to waiting and sets it ready, so runNextTask can pick it.
	 */
	private void markReady(SyncTask task, boolean postEvent) {
		synchronized (this) {
			syncingTasks.remove(task);
			task.setState(SyncState.ready);
			waitingTasks.add(task);
		}

		if(postEvent) {
			notifyState(SyncState.ready, task);
		}
	}

	private void startSyncing(SyncTask task) {
		synchronized (this) {
			waitingTasks.remove(task);
			// A running task has priority 100; cancel, stop and complete reset it to 0.
			task.setPriority(100);
			task.setState(SyncState.syncing);
			syncingTasks.add(task);
		}
		notifyState(SyncState.syncing, task);
	}

	void cancelTask(SyncTask task) {
		Logger.d("SyncManager", "onCancel");
		task.setPriority(0);
		task.setState(SyncState.stopped);
		task.clearExecutor();
		synchronized (this) {
			syncingTasks.remove(task);
			waitingTasks.remove(task);
			allTasks.remove(task);
		}
		notifyState(SyncState.stopped, task);
	}

	/**
	 * Returns the first task in allTasks whose owner has this type, or null when there is none.
	 */
	private synchronized SyncTask findTaskByType(int type) {
		if (CollectionUtils.isEmpty(allTasks)) {
			return null;
		}

		ArrayList<SyncTask> currentTasks = new ArrayList<SyncTask>(allTasks);
		Iterator<SyncTask> iterator = currentTasks.iterator();
		SyncTask task;
		while (iterator.hasNext()) {
			task = iterator.next();
			if (task.owner.type == type) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Runs on executor result 0. When an account is logged in, the task's count and last sync time
	 * are copied into the account fields for types 1, 2 or 3 and the account is saved.
	 */
	void completeTask(SyncTask task) {
		task.setState(SyncState.completed);
		task.setPriority(0);
		task.clearExecutor();

		synchronized (this) {
			syncingTasks.remove(task);
			allTasks.remove(task);
		}

		KeyValueStore kv = KeyValueStore.getInstance();
		AccountManager2 account = (AccountManager2) kv.get("account");
		AccountInfo accountInfo = account.getAccountInfo();
		if (account.isAuthorized() && accountInfo != null) {
			switch (task.owner.type) {
			case 1:
				accountInfo.syncCountInfo.smsSyncCount = task.owner.syncCount;
				accountInfo.syncStates.last_sync_sms_time = task.owner.lastSyncTime;
				break;
			case 2:
				accountInfo.syncCountInfo.callSyncCount = task.owner.syncCount;
				accountInfo.syncStates.last_sync_call_records_time = task.owner.lastSyncTime;
				break;
			case 3:
				accountInfo.syncCountInfo.addressbookSyncCount = task.owner.syncCount;
				accountInfo.syncStates.last_sync_contacts_time = task.owner.lastSyncTime;
				break;
			}

			account.saveAccount();

		}

		// Forced true so save writes the plans even when no plan was added during this run.
		dirty = true;
		save();

		notifyState(SyncState.completed, task);
		schedulePost();
	}

	/**
	 * A type outside 1 to 3 gets a plan whose data is null.
	 */
	private SyncPlan createPlan(int type) {
		SyncPlan plan = new SyncPlan();

		plan.type = type;

		switch (type) {
		case 1:
			plan.data = new SmsSyncState();
			break;
		case 2:
			plan.data = new CallRecordSet();
			break;
		case 3:
			plan.data = new ContactSyncState();
			break;
		}

		return plan;
	}

	/**
	 * States ordered at or before ready in SyncState are cancelled at once. A syncing task only
	 * gets executor.stop() here and stays in its lists. Any other state is left as it is.
	 */
	private void stopOrCancel(SyncTask task) {
		SyncState state = task.getState();
		if (state.compareTo(SyncState.ready) <= 0) {
			cancelTask(task);
		} else if (state.equals(SyncState.syncing)) {
			SyncExecutor executor = task.getExecutor();
			if (executor != null) {
				executor.stop();
			}
		}
	}

	/**
	 * A stored plan is reused so the task continues from it; creating a new plan marks the data
	 * dirty. Returns null for a type outside 1 to 3.
	 */
	private SyncTask createTask(int type) {
		SyncPlan plan = findPlan(type);
		if (plan == null) {
			plan = createPlan(type);
			plans.add(plan);

			dirty = true;
		}

		KeyValueStore kv = KeyValueStore.getInstance();
		SyncTask task = null;
		switch (type) {
		case 1:
			task = new SmsSyncTask(kv, plan);
			break;
		case 2:
			task = new CallRecordSyncTask(kv, plan);
			break;
		case 3:
			task = new ContactSyncTask(kv, plan);
			break;
		}

		return task;
	}

	/**
	 * Enqueues a task for each kind enabled in the account's sync settings: call records first,
	 * then SMS, then contacts. With allowSchedule false, each enqueue only sets message 2 for 10 s
	 * later, so the first task starts about 11 s after this call (10 s, then 1 s for message 1).
	 */
	final void checkPlans() {
		Logger.d("SyncManager", "checkPlans");

		KeyValueStore kv = KeyValueStore.getInstance();
		AccountManager2 account = (AccountManager2) kv.get("account");
		AccountInfo accountInfo = account.getAccountInfo();
		if (!account.isAuthorized() || accountInfo == null) {
			Logger.e("SyncManager", "not logined!");
			return;
		}

		allowSchedule = false;

		if (accountInfo.syncSetting.enableCallRecordsSyncing) {
			enqueueTask(2);
		}

		if (accountInfo.syncSetting.enableSMSSyncing) {
			enqueueTask(1);
		}

		if (accountInfo.syncSetting.enableContactsSyncing) {
			enqueueTask(3);
		}

		allowSchedule = true;

		if (syncing) {
			// 172800000 ms is 48 hours, so while syncing is on, the check repeats every two days.
			handler.postDelayed(syncRunnable, 172800000L);
		}
	}

	private boolean hasRunnableTask() {
		// Allows at most two tasks running at once.
		return (waitingTasks.size() > 0) && (syncingTasks.size() < 2);
	}

	/**
	 * Called through message 1. Without a network connection, everything is stopped, including the
	 * periodic run. Waiting tasks that are not ready are dropped from waitingTasks until a ready
	 * one is found.
	 */
	final void runNextTask() {
		if (!hasRunnableTask())
			return;

		if (!NetworkHelper.getInstance().isNetworkAvailable()) {
			Logger.e("SyncManager", "network not available");
			stopAll();
			return;
		}

		SyncTask task = pickLatest(waitingTasks);
		while (task != null) {
			if (task.getState().equals(SyncState.ready)) {
				startSyncing(task);
				SyncExecutor executor = task.getExecutor();
				// An executor already attached to the task is reused.
				if (executor == null) {
					executor = new SyncExecutor(task);
				}

				executor.setListener(taskListener);
				executor.start();

				// Another task can still start while a slot is free, so a new pass is scheduled.
				if (hasRunnableTask()) {
					schedulePost();
				}

				return;
			}

			waitingTasks.remove(task);
			task = pickLatest(waitingTasks);
		}
	}

	/**
	 * Removing message 1 first means repeated calls merge into one run, 1 s after the last call.
	 * When scheduling is blocked, one message 2 retries after 10 s.
	 */
	final void schedulePost() {
		Logger.d("SyncManager", "postSchedule allowSchedule = %s", String.valueOf(allowSchedule));

		handler.removeMessages(1);
		if (allowSchedule) {
			handler.sendEmptyMessageDelayed(1, 1000L);
		} else if (!handler.hasMessages(2)) {
			Logger.e("SyncManager", "not allow schedule, delay it!");
			handler.sendEmptyMessageDelayed(2, 10000L);
		}
	}

	public SyncState getTaskState(int type) {
		SyncTask task = findTaskByType(type);
		if (task == null) {
			return SyncState.idle;
		}

		return task.getState();
	}

	/**
	 * The choice comes from SyncTask's own ordering through Collections.max; an empty or null
	 * collection gives null.
	 */
	SyncTask pickLatest(Collection<SyncTask> tasks) {
		if (CollectionUtils.isEmpty(tasks)) {
			return null;
		}

		return Collections.max(tasks);
	}

	/**
	 * The delay is raised to at least 10 s, so 0 becomes 10000. Once started, later calls are
	 * ignored until stopAll or reset clears syncing.
	 */
	public synchronized void startSync(long millisCount) {
		if (millisCount < 10000L)
			millisCount = 10000L;

		if (syncing) {
			Logger.e("SyncManager", "already start syncing...");
			return;
		}

		startPending = true;
		syncing = true;
		handler.postDelayed(syncRunnable, millisCount);
	}

	public void setListener(SyncListener2 listener) {
		this.listener = listener;
	}

	/**
	 * Each listed type with a task is cancelled or stopped, then one scheduling pass follows.
	 */
	public void updateTasks(Integer... types) {
		if (allTasks.size() == 0 || types.length == 0)
			return;

		for (int i = 0; i < types.length; i++) {
			SyncTask task = findTaskByType(types[i]);
			if (task != null) {
				stopOrCancel(task);
			}
		}

		schedulePost();
	}

	/**
	 * Layout: a magic number, version 8 and the plan count; then, per plan, a type byte, start,
	 * end and last sync times as 8-byte longs, a uint32 count and a byte block. Plans are
	 * appended, so load clears the list first.
	 */
	boolean readTrackData(InputStream is) throws IOException {
		long magicCode = BinaryIoUtils.readUInt32(is, true);
		if (magicCode != 1414742872L) {
			Logger.e("SyncManager",
					"magic code(0x%08x) not matched! ", magicCode);
			return false;
		}

		int version = (int) BinaryIoUtils.readUInt32(is, true);
		if (version != 8) {
			Logger.e("SyncManager", "version(%d) not matched!", version);
			return false;
		}

		int planCount = BinaryIoUtils.readInt(is, true);
		if (planCount == 0) {
			return true;
		}

		for (int i = 0; i < planCount; i++) {
			SyncPlan plan = new SyncPlan();
			plan.type = is.read();
			plan.startTime = BinaryIoUtils.readLong(is, 8, true);
			plan.endTime = BinaryIoUtils.readLong(is, 8, true);
			plan.lastSyncTime = BinaryIoUtils.readLong(is, 8, true);
			plan.count = (int) BinaryIoUtils.readUInt32(is, true);

			byte[] data = BinaryIoUtils.readBytes(is, true);
			// An empty block is only logged, and the plan is still restored.
			if (data == null || data.length == 0) {
				Logger.e("SyncManager", "no track log data");
			}

			SyncPayload payload = null;
			if (plan.type == 2) {
				payload = CallRecordSet.fromBytes(data);
			} else if (plan.type == 1) {
				payload = SmsSyncState.fromBytes(data);
			} else if (plan.type == 3) {
				payload = ContactSyncState.fromBytes(data);
			} else {
				Logger.e("SyncManager", "unknown support type = %d", plan.type);
				continue;
			}

			// A plan stored without state starts from an empty one, as a new plan does.
			plan.data = payload != null ? payload : createPlan(plan.type).data;
			plans.add(plan);
		}

		return true;
	}

	/**
	 * Writes the layout that readTrackData expects. os.write keeps only the low 8 bits of the
	 * type.
	 */
	boolean writeTrackData(OutputStream os) throws IOException {
		BinaryIoUtils.writeUInt32(os, 1414742872L, true);

		BinaryIoUtils.writeUInt32(os, 8L, true);

		SyncPlan plan;
		int planCount = plans.size();
		BinaryIoUtils.writeInt(os, planCount, true);
		if (planCount <= 0)
			return true;

		SyncPayload payload = null;
		for (int i = 0; i < planCount; i++) {
			plan = plans.get(i);
			os.write(plan.type);
			BinaryIoUtils.writeLong(os, plan.startTime, 8, true);
			BinaryIoUtils.writeLong(os, plan.endTime, 8, true);
			BinaryIoUtils.writeLong(os, plan.lastSyncTime, 8, true);
			BinaryIoUtils.writeUInt32(os, (long) plan.count, true);
			payload = plan.data;

			// Always one block per plan, as readTrackData reads one.
			BinaryIoUtils.writeBytes(os, payload == null ? null : payload.toBytes(), true);
		}

		return true;
	}

	public synchronized SyncPlan findPlan(int type) {
		if (CollectionUtils.isEmpty(plans))
			return null;
		Iterator<SyncPlan> iterator = plans.iterator();
		SyncPlan plan;
		while (iterator.hasNext()) {
			plan = iterator.next();
			if (plan.type == type)
				return plan;
		}

		return null;
	}

	/**
	 * save runs first so changes not yet written reach the user's file. Then tasks are stopped,
	 * pending messages and the periodic job are dropped, and plans are cleared.
	 */
	public void reset() {

		save();

		stopAll();

		handler.removeMessages(1);
		handler.removeMessages(2);
		syncing = false;
		handler.removeCallbacks(syncRunnable);
		plans.clear();
		dirty = false;
	}

	/**
	 * Returns 1 for a type outside 1 to 3, -6 without a network, 2 when a task of that type is
	 * already queued, 3 when none could be built, and 0 once queued and ready.
	 */
	public synchronized int enqueueTask(int type) {
		if (type <= 0 || type >= 4) {
			return 1;
		}

		if (!NetworkHelper.getInstance().isNetworkAvailable()) {
			return -6;
		}

		if (findTaskByType(type) != null) {
			return 2;
		}

		SyncTask task = createTask(type);
		if (task == null) {
			return 3;
		}

		addTask(task);
		markReady(task, true);

		schedulePost();

		return 0;
	}

	/**
	 * Throws IllegalStateException when no account is logged in. The file is named from the user
	 * id, e.g. uid 42 gives "42.tsc". A missing file counts as success with no plans.
	 */
	public boolean load() {
		plans.clear();
		dirty = false;

		KeyValueStore kv = KeyValueStore.getInstance();
		AccountManager2 account = (AccountManager2) kv.get("account");
		if (!account.isAuthorized()) {
			throw new IllegalStateException("not logined!");
		}

		long uid = account.getAccountInfo().uid;
		String fileName = String.format("%d.tsc", uid);

		Context ctx = kv.getContext();
		File dir = ctx.getDir(DirType.sync.toString(), 0);
		File file = new File(dir, fileName);
		if (!file.exists()) {
			Logger.e("SyncManager", "none sync data");
			return true;
		}

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis, 2048);
			// A false result, for a magic number or version mismatch, is returned as it is; I/O
			// failures are logged and give false.
			boolean ret = readTrackData(bis);
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}

			return ret;
		} catch (FileNotFoundException ex) {
			Logger.logException(ex);
		} catch (IOException ex) {
			Logger.logException(ex);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException ex) {
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
				}
			}
		}

		return false;
	}

	/**
	 * Does nothing while clean. Without a login, the changes are dropped by clearing dirty and
	 * false is returned. Otherwise the user's file is overwritten.
	 */
	public boolean save() {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		if (!dirty) {
			return true;
		}

		KeyValueStore kv = KeyValueStore.getInstance();
		AccountManager2 account = (AccountManager2) kv.get("account");

		boolean isLogined = account.isAuthorized();
		if (!isLogined) {
			dirty = false;
			return false;
		}

		long uid = account.getAccountInfo().uid;
		String fileName = String.format("%d.tsc", uid);

		Context ctx = kv.getContext();
		File dir = ctx.getDir(DirType.sync.toString(), 0);
		File file = new File(dir, fileName);

		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			boolean ret = writeTrackData(bos);
			// Flushed before the result is checked, so a write failure is caught as an
			// IOException.
			bos.flush();
			if (ret)
				dirty = false;

			return ret;
		} catch (FileNotFoundException ex) {
			Logger.logException(ex);
		} catch (IOException ex) {
			Logger.logException(ex);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
				}
			}
		}

		return false;
	}

	public void startDefault() {
		startSync(10000L);
	}

	/**
	 * Cancels the periodic job and stops or cancels each task. The list is copied first because
	 * cancelTask removes entries from allTasks. allowSchedule stays false meanwhile, so
	 * schedulePost calls made during the loop defer to message 2.
	 */
	void stopAll() {
		if (syncing) {
			syncing = false;
			handler.removeCallbacks(syncRunnable);
		}

		if (allTasks.size() == 0)
			return;

		allowSchedule = false;
		List tasks = null;
		synchronized (this) {
			tasks = new ArrayList(allTasks);
		}

		Iterator iterator = tasks.iterator();
		while (iterator.hasNext()) {
			stopOrCancel((SyncTask) iterator.next());
		}

		allowSchedule = true;
	}
}
