package com.ralsadex.account.sync.base;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client callback told of the MessageEvent codes of a sync type.
 */
public interface SyncCallBack extends IInterface {

    void onResult(int code, String type) throws RemoteException;
}
