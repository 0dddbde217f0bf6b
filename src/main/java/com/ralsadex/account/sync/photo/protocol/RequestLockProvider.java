package com.ralsadex.account.sync.photo.protocol;

import com.ralsadex.account.sync.photo.protocol.struct.RequestLockResponse;
import com.ralsadex.base.utils.UrlConfig;

import org.json.JSONObject;

/**
 * Asks the server for the album sync lock of the account.
 */
public class RequestLockProvider extends AlbumSyncProvider {
    private RequestLockResponse response;

    public RequestLockProvider(String accountId, String userName) {
        super(accountId, userName);
    }

    public RequestLockResponse getResponse() {
        return response;
    }

    @Override
    public int parseResponse(JSONObject json) {
        response = parse(json, RequestLockResponse.class);
        return response != null ? 0 : -4;
    }

    @Override
    public String getURL() {
        return UrlConfig.getLockUrl();
    }
}
