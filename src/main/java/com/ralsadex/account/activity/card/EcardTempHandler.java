/*
 * Handler for EcardTempActivity. On message 4097 it runs EcardFetchTask on the thread pool, so the
 * network upload stays off the handler's thread; it ignores other messages.
 */
package com.ralsadex.account.activity.card;

import android.os.Handler;
import android.os.Message;

import com.ralsadex.base.utils.thread.ThreadPool;

class EcardTempHandler extends Handler {
    
    final EcardTempActivity activity;
    
    EcardTempHandler(EcardTempActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                ThreadPool.runOnPool(new EcardFetchTask(this));
                break;
            default:
                break;
        }
    }
    
}
