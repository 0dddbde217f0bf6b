package com.ralsadex.account.sync.photo.protocol.struct;

import java.util.List;

/**
 * Reply of getpicsync: status 1 ok, -2 the sync lock is no longer valid; next 1 means more pages.
 */
public class SyncToLocalResponse {
    private int status;
    private int next;
    private List<SyncDownData> data;

    public int getStatus() {
        return status;
    }

    public int getNext() {
        return next;
    }

    public List<SyncDownData> getData() {
        return data;
    }
}
