package com.ralsadex.account.sync.photo.protocol.struct;

/**
 * Reply of getlock: data.status 1 grants data.lock, -2 means another client holds it.
 */
public class RequestLockResponse {
    public int status;
    public LockData data;

    public static class LockData {
        public int status;
        public String lock;
    }
}
