package com.ralsadex.account.activity.picc.brokenscreen;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.UrlHelper;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the insurance service whether it has broken-screen items for the phone model. Reply:
 * {"status":1,"data":[...]}; every outcome is posted as a PiccInitResult under "initPiccIfDisplay".
 */
public class PiccInitRequest extends BaseJsonRequest {

    static final String BASE_URL = "http://service.example/picc/";

    String model;
    boolean hasItems;

    public PiccInitRequest(String model) {
        this.model = model;
    }

    static String getUrl(String path) {
        return UrlHelper.build(BASE_URL + path);
    }

    @Override
    public int parseResponse(JSONObject json) {
        int status = json.optInt("status", -1);
        Logger.debug("PiccInitRequest", "status = %d", status);
        if (status != 1) {
            return 1;
        }
        JSONArray items = json.optJSONArray("data");
        hasItems = items != null && items.length() > 0;
        return 0;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("model", model);
        return params;
    }

    @Override
    public String getURL() {
        return getUrl("initPiccIfDisplay");
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    private void post(int errorCode) {
        PiccInitResult result = new PiccInitResult();
        result.errorCode = errorCode;
        result.hasItems = errorCode == 0 && hasItems;
        NotificationCenter.getInstance().post("initPiccIfDisplay", result);
    }

    @Override
    public void onSuccess() {
        post(0);
    }

    @Override
    public void onError(int errorCode) {
        post(errorCode);
    }

    @Override
    public void onCancel() {
        post(-5);
    }

}
