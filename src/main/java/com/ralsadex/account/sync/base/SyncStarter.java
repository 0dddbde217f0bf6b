package com.ralsadex.account.sync.base;

import android.content.Context;
import android.os.RemoteCallbackList;

import com.ralsadex.account.sync.event.MessageEvent;

/**
 * Acts on the MessageEvents of its sync type.
 */
public interface SyncStarter {

    void initialize(Context context, MessageEvent event, RemoteCallbackList<SyncCallBack> callbacks);
}
