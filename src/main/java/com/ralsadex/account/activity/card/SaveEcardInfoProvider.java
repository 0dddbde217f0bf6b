/*
 * Request callback that saves a card id together with its IMEI and model, sent by POST to the
 * saveCard URL. parseResponse maps the JSON status to a result code. Success, error and cancel are
 * each posted as plain ResponseData under saveEcardInfo, which EcardActivateListener handles.
 */
package com.ralsadex.account.activity.card;

import com.ralsadex.base.request.RequestCallback;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SaveEcardInfoProvider implements RequestCallback {

    String cardId;
    String imei;
    String model;

    public SaveEcardInfoProvider() {
    }

    public SaveEcardInfoProvider(String cardId, String imei, String model) {
        this.cardId = cardId;
        this.imei = imei;
        this.model = model;
    }

    @Override
    public int parseResponse(JSONObject json) {
        // Mapping: status 1 gives 0, status 0 gives 10010, status -1 gives 10011, and any other
        // value keeps 1.
        int ret = 1;
        try {
            // A missing status defaults to 0 here, so it yields 10010 rather than 1.
            int status = json.optInt("status", 0);
            Logger.debug("SaveEcardInfoProvider", "status = %d", status);
            if (status == 0)
                ret = 10010;
            else if (status == -1)
                ret = 10011;
            else if (status == 1)
                ret = 0;

        } catch (Exception e) {
            Logger.error(e);
            ret = -4;
        }
        return ret;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>(20);
        // These values are null when the no-argument constructor was used.
        params.put("id", cardId);
        params.put("IMEI", imei);
        params.put("model", model);
        return params;
    }

    @Override
    public String getURL() {
        return EcardUrls.getSaveCardUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    @Override
    public void onSuccess() {
        ResponseData rs = new ResponseData();
        // Only errorCode is set; EcardActivateListener calls onSaveSuccess when it is 0.
        rs.errorCode = 0;
        NotificationCenter.getInstance().post("saveEcardInfo", rs);
    }

    @Override
    public void onError(int error) {
        ResponseData rs = new ResponseData();
        rs.errorCode = error;
        NotificationCenter.getInstance().post("saveEcardInfo", rs);
    }

    @Override
    public void onCancel() {
        ResponseData rs = new ResponseData();
        rs.errorCode = -5;
        // -5 makes EcardActivateListener show the activate-failure toast instead of calling
        // handleActivateResult.
        NotificationCenter.getInstance().post("saveEcardInfo", rs);
    }

}
