package com.ralsadex.account.sync.task;

import com.ralsadex.account.sync.data.SyncData;
import com.ralsadex.account.sync.event.MessageEvent;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.concurrent.Callable;

/**
 * Base class of sync tasks returning a {@link TaskResult}.
 *
 * @param <K>  the type of data handled by the provider.
 */
public abstract class BaseTask<K extends SyncData> implements Callable<TaskResult> {

    /**
     * Supplies the data being synced and decides, through canSync, whether ConditionalTask runs
     * its task.
     */
    protected SyncDataProvider<K> manager;

    public BaseTask(SyncDataProvider<K> manager){
        this.manager = manager;
    }

    /**
     * Posts a {@link MessageEvent} with the given code and message to the
     * notification center.
     *
     * @param code the message code
     * @param msg the message to post
     */
    protected void postMessage(int code,String msg){
    	// Goes through the shared NotificationCenter instance, on whatever thread the task runs
    	// on.
    	NotificationCenter.getInstance().post(new MessageEvent(code,msg));
    }
}
