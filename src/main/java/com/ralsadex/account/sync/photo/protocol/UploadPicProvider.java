package com.ralsadex.account.sync.photo.protocol;

import com.ralsadex.base.request.BaseRequest;
import com.ralsadex.base.utils.UrlConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads one photo file (part "file") under the sync lock. The result is the reply's ts, or
 * null when the server refused the file or the request failed.
 */
public class UploadPicProvider extends BaseRequest<Long> {
    private final String accountId;
    private final String userName;
    private final String syncKey;
    private final String picInfoId;
    private final String picContentId;
    private final String fileName;
    private final File file;
    private long ts;

    public UploadPicProvider(String accountId, String userName, String syncKey, String picInfoId,
            String picContentId, String fileName, File file) {
        this.accountId = accountId;
        this.userName = userName;
        this.syncKey = syncKey;
        this.picInfoId = picInfoId;
        this.picContentId = picContentId;
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", accountId);
        params.put("userName", userName);
        params.put("syncKey", syncKey);
        params.put("picInfoId", picInfoId);
        params.put("picContentId", picContentId);
        params.put("fileName", fileName);
        return params;
    }

    @Override
    public Map<String, File> getPostFiles() {
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        return files;
    }

    @Override
    public int parseResponse(JSONObject json) {
        if (json.optInt("status") != 1) {
            return 1;
        }
        ts = json.optLong("ts");
        return 0;
    }

    @Override
    public String getURL() {
        return UrlConfig.getAlbumUploadPicUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    @Override
    public void onSuccess() {
        deliverResult(ts);
    }

    @Override
    public void onError(int code) {
        deliverResult(null);
    }

    @Override
    public void onCancel() {
        deliverResult(null);
    }
}
