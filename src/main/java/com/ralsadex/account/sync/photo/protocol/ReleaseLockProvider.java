package com.ralsadex.account.sync.photo.protocol;

import com.ralsadex.account.sync.photo.protocol.struct.ReleaseLockResponse;
import com.ralsadex.base.utils.UrlConfig;

import org.json.JSONObject;

/**
 * Gives the album sync lock of the account back to the server.
 */
public class ReleaseLockProvider extends AlbumSyncProvider {
    private ReleaseLockResponse response;

    public ReleaseLockProvider(String accountId, String userName) {
        super(accountId, userName);
    }

    public ReleaseLockResponse getResponse() {
        return response;
    }

    @Override
    public int parseResponse(JSONObject json) {
        response = parse(json, ReleaseLockResponse.class);
        return response != null ? 0 : -4;
    }

    @Override
    public String getURL() {
        return UrlConfig.releaseLockUrl();
    }
}
