package com.ralsadex.account.sync.photo.protocol.struct;

/**
 * Reply of releaselock: status 1 means released.
 */
public class ReleaseLockResponse {
    public int status;
}
