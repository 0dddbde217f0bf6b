/*
 * Synchronizes the device's SMS store with a server in rounds. canSync reads every local message
 * and compares its hashCode with the per-id status saved in the SmsSyncState. From that it builds
 * the lists of messages to upload and records to delete, then starts the "writeSMS" looper. Each
 * syncOnce records those changes in the state, sends one request, and posts downloaded messages to
 * that looper, where applyChanges updates, deletes or inserts them under lock. pendingWrites
 * counts queued writes so the last round can wait for them, and onFinished quits the looper and,
 * on success, pushes the state and server times into the plan.
 */
package com.ralsadex.base.sync.sms;

import android.content.Context;
import android.util.SparseArray;

import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.sync.SyncPlan;
import com.ralsadex.base.sync.SyncRecord;
import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.base.sync.SyncTask;
import com.ralsadex.base.utils.CollectionUtils;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsSyncTask extends SyncTask {
	KeyValueStore contextHolder;
	/**
	 * Starts true so at least one round runs; after each successful round it is recomputed from
	 * the remaining local work and the server's enabled flag.
	 */
	boolean hasPending = true;
	SmsSyncState store;
	RequestExecutor networkTask;
	AccountManager2 account;
	volatile boolean cancelled;
	private long serverTimestamp;
	private long serverVersion;
	/**
	 * Incremented in syncOnce before each write is posted and decremented by SyncResultCallback,
	 * so syncOnce can wait for zero before ending the last round.
	 */
	AtomicInteger pendingWrites = new AtomicInteger(0);
	/**
	 * Guards the state, idCache and allMessages between the sync thread and the writer looper, and
	 * is the monitor that pendingWrites waits and notifies on.
	 */
	final Object lock = new Object();
	volatile boolean writePending;
	volatile boolean writeFailed;
	List<SmsMessage> pendingSync;
	List<SyncRecord> messagesToDelete;
	/**
	 * Local message id to record (server id, hashCode status), built by canSync and kept current
	 * by matchMessages and applyChanges.
	 */
	SparseArray<SyncRecord> idCache;
	List<SmsMessage> allMessages;

	// Marks the "writeSMS" looper as started so it gets quit later.
	private Runnable writeFlagTask = new WriteFlagRunnable(this);
	
	public SmsSyncTask(KeyValueStore holder,SyncPlan plan) {
		super(plan);		
		this.contextHolder = holder;		
		hasPending = true;
		// The task edits its own copy() of the state; the plan's data changes only where copyTo is
		// called.
		this.store = ((SmsSyncState) plan.data).copy();
		this.serverTimestamp = plan.endTime;
		this.serverVersion = plan.startTime;
		this.account = (AccountManager2) holder.get("account");
	}	
	
	/**
	 * Sorts downloaded messages by whether an equal local message exists. A message with no local
	 * match is dropped if deleted; otherwise it stays in messages. A matched deleted message
	 * leaves allMessages and map and goes to deletedList. A matched one with an unchanged hashCode
	 * gets its server id, and a copy of its record is returned. A changed one is added to
	 * dirtyList, which must be non-null. Returns null for empty input or when nothing is
	 * unchanged.
	 */
	private SparseArray<SyncRecord> matchMessages(List<SmsMessage> messages,
			SparseArray<SyncRecord> map,
			List<SmsMessage> dirtyList,  List<SmsMessage> deletedList) {
		if (!ListUtils.isEmpty(messages)) {
			SparseArray<SyncRecord> updated = null;
			List<SmsMessage> uselessMessages = null;
			List<SmsMessage> notchangeMessages = null;
			for(SmsMessage msg : messages) {
				// The match depends on SmsMessage.equals; the local id and thread id are then
				// taken from the match.
				int index = allMessages.indexOf(msg);
				if (index < 0) {
					if (msg.deleted) {
						if (uselessMessages == null) {
							uselessMessages = new ArrayList<SmsMessage>();
						}
						uselessMessages.add(msg);
					}
					continue;
				}				
				SmsMessage replacement = allMessages.get(index);
				msg.id = replacement.id;
				msg.threadId = replacement.threadId;
				if (msg.deleted) {
					allMessages.remove(index);
					map.remove((int)replacement.id);
					if (deletedList != null) {
						deletedList.add(msg);
					}					
					continue;
				}
				int status = msg.hashCode();
				SyncRecord entry = map.get((int)replacement.id);
				if (entry.status == status) {					
					entry.id = msg.sid;
					if (notchangeMessages == null) {
						notchangeMessages = new ArrayList<SmsMessage>();
					}
					notchangeMessages.add(msg);
					
					if (updated == null) {
						updated = new SparseArray<SyncRecord>();
					}
					updated.put((int)replacement.id, entry.copy());
					continue;
				}
				
				entry.status = status;
				entry.id = msg.sid;
				dirtyList.add(msg);
			}
			// After these removals, messages holds only new, non-deleted messages, which
			// applyChanges inserts.
			messages.removeAll(dirtyList);
			if (uselessMessages != null) {
				Logger.info("SmsSyncTask", "useless messages size: %d", uselessMessages.size());
				messages.removeAll(uselessMessages);
			}
			if (deletedList != null) {
				Logger.info("SmsSyncTask", "delete messages size: %d", deletedList.size());
				messages.removeAll(deletedList);
			}
			if (!ListUtils.isEmpty(notchangeMessages)) {
				Logger.info("SmsSyncTask", "no change messages size: %d", notchangeMessages.size());
				messages.removeAll(notchangeMessages);
			}
			return updated;
		}
		return null;
	}
	
	/**
	 * Runs on the writer looper. Under lock it merges unchanged records, updates changed messages,
	 * deletes removed ones and inserts new ones, raising lastId to the insert's return value. Any
	 * exception sets writeFailed, which makes syncOnce report -5. The finally block still copies
	 * the state into the plan when anything was changed.
	 */
	void applyChanges(List<SmsMessage> messages) {
		if (ListUtils.isEmpty(messages)) {
			return;
		}
		List<SmsMessage> updatingMessages = new ArrayList<SmsMessage>();
		List<SmsMessage> deletedMessages = new ArrayList<SmsMessage>();
		Context context = contextHolder.getContext();
		SmsSyncState state = store;		
		boolean needsCopy = false;
		synchronized(lock) {
			try {
				SparseArray<SyncRecord> replacements = matchMessages(messages, idCache, updatingMessages, deletedMessages);
				if (replacements != null && replacements.size() > 0) {
					CollectionUtils.merge(state.items, replacements);
					needsCopy =  true;
				}
				// Returning here still runs the finally copy if the merge set needsCopy;
				// Thread.interrupted also clears the flag.
				if (Thread.interrupted()) {
					return;
				}
				if (!ListUtils.isEmpty(updatingMessages)) {
					Logger.verbose("SmsSyncTask", "modified messages: %d", updatingMessages.size());
					SmsDbUtil.updateMessages(context, updatingMessages);
					for(SmsMessage msg : updatingMessages) {
						// Ids of zero or less have no local row to record.
						if (msg.id <= 0) {
							continue;
						}
						SyncRecord record = idCache.get((int)msg.id);
						state.putItem((int)msg.id, msg.sid, record.status);
					}	
					needsCopy = true;
				}
				if (!ListUtils.isEmpty(deletedMessages)) {
					Logger.verbose("SmsSyncTask", "deleted messages: %d", deletedMessages.size());
					SmsDbUtil.deleteMessages(context, deletedMessages);
					for(SmsMessage msg : deletedMessages) {
						if (msg.id <= 0) {
							continue;
						}					
						state.items.remove((int)msg.id);
					}	
					needsCopy = true;
				}
				if (!ListUtils.isEmpty(messages)) {
					Logger.verbose("SmsSyncTask", "should insert messages: %d", messages.size());
					long endts = SmsDbUtil.insertMessages(context, messages);
					if (endts > store.lastId) {
						store.lastId = endts;
					}
					for(SmsMessage msg : messages) {
						if (msg.id <= 0) {
							continue;
						}
						int status = msg.hashCode();
						state.putItem((int)msg.id, msg.sid,status);
						// Inserted messages enter idCache so later downloads can match them.
						idCache.put((int)msg.id, new SyncRecord((int)msg.id, msg.sid, status));
					}
					needsCopy = true;
				}
				// This list is result.data, so the downloaded batch is emptied once applied.
				messages.clear();
			} catch(Exception e) {
				Logger.printStackTrace(e);
				writeFailed = true;
			} finally {
				if (needsCopy) {						
					state.copyTo(owner.data);
				}		
			}
		}
	}

	@Override
	public void onFinished(boolean success) {
		Logger.d("SmsSyncTask", "finish success = %b", success);
		// writePending is true only after WriteFlagRunnable ran on the looper.
		if (writePending) {
			LooperCenter.getInstance().quitLooper("writeSMS");
			writePending = false;
		}
		pendingSync = null;
		allMessages = null;
		messagesToDelete = null;
		// serverVersion and serverTimestamp hold the latest positive times the server returned, or
		// the plan's own times.
		if (success) {
			owner.startTime = serverVersion;
			owner.endTime = serverTimestamp;			
			store.copyTo(owner.data);
			owner.lastSyncTime = System.currentTimeMillis();				
		}
	}

	@Override
	public boolean hasMore() {
		return this.hasPending;
	}

	/**
	 * Scans local SMS against the state. For example, if the state holds ids 1, 2 and 3 and the
	 * device has 1 (same hash), 2 (new hash) and 4, then pendingSync is [2, 4], message 2 carries
	 * its saved server id, and id 3 goes to messagesToDelete. Returns false only when the query is
	 * interrupted.
	 */
	@Override
	public boolean canSync() {
		Context context = contextHolder.getContext();
		SmsDbUtil.enabled = SmsDbUtil.ensureWriteAllowed(context);		
		try {
			long nanos = System.currentTimeMillis();
			allMessages = SmsDbUtil.queryAllMessages(context);
			if (allMessages == null) {
				allMessages = new ArrayList<SmsMessage>();
			}
			Logger.verbose("SmsSyncTask", "all messages size: %d", allMessages.size());
			Logger.info("SmsSyncTask", "Read all SMS elapsed: %d ms", System.currentTimeMillis() - nanos);
			pendingSync = new ArrayList<SmsMessage>();
			SmsSyncState state = store;
			SparseArray<SyncRecord> juggleMap = new SparseArray<SyncRecord>(allMessages.size() + 10);

			for (SmsMessage msg : allMessages) {
				int id = (int)msg.id;
				SyncRecord entry = state.getItem(id);
				int status = msg.hashCode();
				long serverId = 0L;
				
				if (entry == null) {
					pendingSync.add(msg);
					Logger.verbose("SmsSyncTask", "added message: phone = %s, id = %d", msg.phone, msg.id);
				} else if (status != entry.status) {
					pendingSync.add(msg);
					serverId = entry.id;
					msg.sid = entry.id;
					Logger.verbose("SmsSyncTask", "changed message: phone = %s, id = %d", msg.phone, msg.id);
				} else {					
					Logger.verbose("SmsSyncTask", "no change message: phone = %s, id = %d", msg.phone, msg.id);
				}
				// New and unchanged messages get server id 0 here; matchMessages later fills it in
				// from a downloaded copy.
				juggleMap.append(id, new SyncRecord(id, serverId, status));
			}
			// Records known to the state but no longer present locally are to be deleted.
			SparseArray<SyncRecord>  tempList = CollectionUtils.subtract(state.items, juggleMap);
			messagesToDelete = CollectionUtils.toList(tempList);
			Logger.info("SmsSyncTask", "delete sms messages: %d", messagesToDelete ==null?0:messagesToDelete.size());
			idCache = juggleMap;
		} catch(InterruptedException e) {
			Logger.printStackTrace(e);
			return false;
		}
		// The looper runs writeFlagTask, which marks it for quitting in onFinished or cancel.
		LooperCenter.getInstance().createLooper("writeSMS", writeFlagTask);
		return true;
	}

	/**
	 * One round: records the pending uploads and deletions in the state, sends them, posts the
	 * download for writing and works out whether another round is needed. Codes are -5 for cancel,
	 * failed write or no result and -6 when the request fails.
	 */
	@Override
	public SyncRecord2 syncOnce() {	
		long nanos = System.currentTimeMillis();
		boolean needsCopy = false;		
		SmsSyncState state = this.store;
		List<SmsMessage> messages = null;
		List<SyncRecord> deletedMessages = null;
		if (!ListUtils.isEmpty(this.pendingSync)) {
			Logger.verbose("SmsSyncTask", "need sync messages: %d", pendingSync.size());
			needsCopy = true;
			// The list is drained, so the next round sends only what is still pending.
			messages = new ArrayList<SmsMessage>(this.pendingSync);
			pendingSync.clear();
			synchronized(lock) {
				for(SmsMessage msg: messages) {											
					int id = (int)msg.id;
					SyncRecord entry = state.getItem(id);
					int status = msg.hashCode();
					if (entry == null) {
						state.putItem(id, 0L, status);	
					} else {
						entry.status = status;
					}
				}			
			}
		}
		
		if (!ListUtils.isEmpty(messagesToDelete)) {
			deletedMessages = new ArrayList<SyncRecord>(this.messagesToDelete);
			messagesToDelete.clear();			
			synchronized(lock) {
				for(SyncRecord delMsg : deletedMessages) {
					state.items.remove(delMsg.type);
				}
			}
			needsCopy = true;
		}
		
		// When cancelled or a write failed, the state edits above are not copied to the plan,
		// because copyTo only runs on type 0.
		if (cancelled || writeFailed) {
			SyncRecord2 result = new SyncRecord2();
			result.plan = owner;
			result.type = -5;
			return result;
		}
		
		ContactSyncRequest request = new ContactSyncRequest(account, serverTimestamp,
				serverVersion, messages);
		if (deletedMessages != null) {
			request.setDeleteIds(SyncRecord.extractIds(deletedMessages));
		}
		networkTask = new RequestExecutor(request);
		// Runs on this thread, so an UnAuthorizedException from getParams reaches SyncRunnable.
		if (!networkTask.execute(true)) {
			SyncRecord2 result = new SyncRecord2();
			result.plan = owner;
			result.type = -6;
			return result;
		}
		SyncRecord2 result = request.getResult();		
		if (result == null) {
			result = new SyncRecord2();
			result.plan = owner;
			result.type = -5;
			return result;
		}
		
		Logger.info("SmsSyncTask", "doSync network elapsed %d ms, status = %d",
				System.currentTimeMillis() - nanos, result.type);
		if (result.type == 0) {
			List<SmsMessage> downloadedMessages = null;
			if (result.data != null) {
				downloadedMessages = (List<SmsMessage>)result.data;
			}
			
			// State edits from this round reach the plan only after the server answered with type
			// 0.
			if (needsCopy) {
				synchronized(lock) {
					state.copyTo(owner.data);
				}
			}
			// Only non-negative counts replace syncCount.
			if (result.count >= 0) {
				owner.syncCount = result.count;
			}
			if (result.startTime > 0) {
				this.serverVersion = result.startTime;
			}
			if (result.endTime > 0) {
				this.serverTimestamp = result.endTime;
			}
			
			synchronized(lock) {
				if (result.lastSyncTime > store.lastId) {
					store.lastId = result.lastSyncTime;
				}
			}
			if (!ListUtils.isEmpty(downloadedMessages)) {				
				synchronized(lock) {
					// Counted before posting, so the wait below sees the write even if the looper
					// finishes it at once.
					pendingWrites .incrementAndGet();
				}
				Runnable write = new SyncResultCallback(this, result);
				// Written here when the write looper is not ready, so the pending count still drops.
				if (!LooperCenter.getInstance().post("writeSMS", write)) {
					write.run();
				}
			} else {
				Logger.e("SmsSyncTask", "why none sms for downloading... elapsed");
			}
			
			// Another round follows while uploads or deletions remain or the server sets enabled.
			hasPending = !ListUtils.isEmpty(pendingSync)
					|| !ListUtils.isEmpty(messagesToDelete) 
					|| result.enabled;
			if (!hasPending) {								
				// Wait until all queued SMS writes have been applied.
				synchronized(lock) {
					// Waits in 100 ms steps, rechecking the count each time; an interrupt stops
					// waiting early.
					while (pendingWrites.get() != 0) {
						try {
							lock.wait(100);
						} catch(InterruptedException e) {
							break;
						}
					}
				}
			}
			
			// A cancel or a failed write during the request or the wait overrides a successful
			// outcome.
			if (cancelled || writeFailed) {
				result = new SyncRecord2();
				result.plan = owner;
				result.type = -5;
			}
			
			Logger.info("SmsSyncTask", "doSync elapsed %d ms", System.currentTimeMillis() - nanos);
		}
		return result;
	}

	@Override
	public void cancel() {
		// Repeated calls do nothing; the first cancels any running request and quits the looper if
		// it started.
		if (cancelled) {
			return;
		}
		cancelled = true;
		if (networkTask != null) {
			networkTask.cancel();
		}
		if (writePending) {
			LooperCenter.getInstance().quitLooper("writeSMS");
			writePending = false;
		}
	}

}
