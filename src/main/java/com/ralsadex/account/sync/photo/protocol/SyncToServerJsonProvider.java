package com.ralsadex.account.sync.photo.protocol;

import com.ralsadex.account.sync.photo.protocol.struct.PicSyncInfoRequest;
import com.ralsadex.account.sync.photo.protocol.struct.SyncToServerResponse;
import com.ralsadex.base.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a batch of local photo changes (param "records", a JSON array) under the sync lock.
 */
public class SyncToServerJsonProvider extends AlbumSyncProvider {
    private final String syncKey;
    private final ArrayList<PicSyncInfoRequest.SyncRequestRecord> records;
    private SyncToServerResponse response;

    public SyncToServerJsonProvider(String accountId, String userName, String syncKey,
            ArrayList<PicSyncInfoRequest.SyncRequestRecord> records) {
        super(accountId, userName);
        this.syncKey = syncKey;
        this.records = records;
    }

    public SyncToServerResponse getResponse() {
        return response;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("syncKey", syncKey);
        params.put("records", GSON.toJson(records));
        return params;
    }

    @Override
    public int parseResponse(JSONObject json) {
        response = parse(json, SyncToServerResponse.class);
        return response != null ? 0 : -4;
    }

    @Override
    public String getURL() {
        return UrlConfig.putSyncPicInfoUrl();
    }
}
