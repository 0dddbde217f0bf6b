package com.ralsadex.account.sync.photo.protocol.struct;

import java.util.List;

/**
 * Reply of putsyncpicinfo: status 1 ok, -2 the sync lock is no longer valid.
 */
public class SyncToServerResponse {
    public int status;
    public List<ResponseRecord> data;
}
