package com.ralsadex.account.sync.photo.protocol.struct;

/**
 * One photo changed on the server; status 1 present, 2 deleted. fileName is below the sync root.
 */
public class SyncDownData {
    public String picInfoId;
    public String picContentId;
    public long ts;
    public String fileName;
    public String url;
    public int status;
}
