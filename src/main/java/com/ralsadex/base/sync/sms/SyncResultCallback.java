package com.ralsadex.base.sync.sms;

import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.framework.util.ParamRunnable;

import java.util.List;

class SyncResultCallback extends ParamRunnable<SyncRecord2> {

	final SmsSyncTask owner;
	
	SyncResultCallback(SmsSyncTask owner, SyncRecord2 record) {
		super(record);		
		this.owner = owner;
	}

	@Override
	protected void onRun(SyncRecord2 result) {
		owner.applyChanges((List<SmsMessage>) result.data);
		// Plan times move only if the task was not cancelled and its writes succeeded, and only by
		// positive values.
		if (!owner.cancelled && !owner.writeFailed) {
			if (result.startTime > 0) {
				owner.owner.startTime = result.startTime;
			}
			if (result.endTime > 0) {
				owner.owner.endTime = result.endTime;
			}
		}
		
		// Always decrements and notifies, even when cancelled, so the wait in syncOnce ends.
		synchronized(owner.lock) {
			owner.pendingWrites.decrementAndGet();
			owner.lock.notify();
		}		
	}

}
