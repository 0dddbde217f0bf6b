package com.ralsadex.account.sync.photo.protocol;

import com.ralsadex.account.sync.photo.protocol.struct.SyncToLocalResponse;
import com.ralsadex.base.utils.UrlConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches one page of the server's photo changes made after createTime.
 */
public class SyncToLocalJsonProvider extends AlbumSyncProvider {
    private final String syncKey;
    private final long createTime;
    public SyncToLocalResponse syncToLocalResponse;

    public SyncToLocalJsonProvider(String accountId, String userName, String syncKey, long createTime) {
        super(accountId, userName);
        this.syncKey = syncKey;
        this.createTime = createTime;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("syncKey", syncKey);
        params.put("createTime", String.valueOf(createTime));
        return params;
    }

    @Override
    public int parseResponse(JSONObject json) {
        syncToLocalResponse = parse(json, SyncToLocalResponse.class);
        return syncToLocalResponse != null ? 0 : -4;
    }

    @Override
    public String getURL() {
        return UrlConfig.getPicSyncUrl();
    }
}
