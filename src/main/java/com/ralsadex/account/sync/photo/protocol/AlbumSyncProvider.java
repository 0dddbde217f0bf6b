package com.ralsadex.account.sync.photo.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.framework.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the album sync requests: POSTs accountId and userName plus the subclass's params; the
 * reply is read into a response object that the task reads after a synchronous run.
 */
abstract class AlbumSyncProvider extends BaseJsonRequest {
    static final Gson GSON = new Gson();

    private final String accountId;
    private final String userName;

    AlbumSyncProvider(String accountId, String userName) {
        this.accountId = accountId;
        this.userName = userName;
    }

    /**
     * Returns null when the reply does not have the response's shape.
     */
    static <R> R parse(JSONObject json, Class<R> type) {
        try {
            return GSON.fromJson(json.toString(), type);
        } catch (JsonParseException e) {
            Logger.logException(e);
            return null;
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", accountId);
        params.put("userName", userName);
        return params;
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    @Override
    public void onSuccess() {
        Logger.debug("AlbumSyncProvider", "%s done", getURL());
    }

    @Override
    public void onError(int code) {
        Logger.debug("AlbumSyncProvider", "%s failed: %d", getURL(), code);
    }

    @Override
    public void onCancel() {
        Logger.debug("AlbumSyncProvider", "%s cancelled", getURL());
    }
}
