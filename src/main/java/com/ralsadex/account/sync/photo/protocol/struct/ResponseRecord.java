package com.ralsadex.account.sync.photo.protocol.struct;

/**
 * The server's answer for one record of putsyncpicinfo.
 */
public class ResponseRecord {
    public String picInfoId;
    public int action;
    public int status;
    public long ts;
}
