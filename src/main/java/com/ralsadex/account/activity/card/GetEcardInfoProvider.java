/*
 * Request callback that looks up a card by IMEI with a GET to the getCard URL. parseResponse turns
 * the JSON status into a result code and keeps model and time from the data object. onSuccess,
 * onError and onCancel each post an EcardInfoResult under getEcardInfo, which EcardTempListener
 * handles. onSuccess reports the fields parseResponse stored, so it depends on that call having
 * run first.
 */
package com.ralsadex.account.activity.card;

import com.ralsadex.base.request.RequestCallback;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetEcardInfoProvider implements RequestCallback {

    String imei;
    String model;
    String time;

    public GetEcardInfoProvider() {
    }

    public GetEcardInfoProvider(String imei) {
        this.imei = imei;
    }

    @Override
    public int parseResponse(JSONObject json) {
        // 1 remains for any status other than 1 and 21, including the -1 used when status is
        // absent.
        int ret = 1;
        try {
            int status = json.optInt("status", -1);
            Logger.debug("GetEcardInfoProvider", "status = %d", status);
            // 1 表示信息存在，其中带有机型与时间
            if (status == 21)
                ret = 10012;
            else if (status == 1) {
                // If status is 1 but data is absent, optJSONObject returns null and the next line
                // throws, which the catch turns into -4.
                JSONObject data = json.optJSONObject("data");
                // optString returns an empty string for a missing key, so model and time are never
                // null after a successful parse.
                model = data.optString("model");
                time = data.optString("time");
                ret = 0;
            }
        } catch (Exception e) {
            Logger.error(e);
            ret = -4;
        }
        return ret;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>(20);
        // imei is null when the no-argument constructor was used, and the map then holds a null
        // IMEI value.
        params.put("IMEI", imei);
        return params;
    }

    @Override
    public String getURL() {
        return EcardUrls.getCardUrl();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    @Override
    public void onSuccess() {
        EcardInfoResult rs = new EcardInfoResult();
        rs.errorCode = 0;
        rs.imei = imei;
        // The server's time value travels as date; EcardTempListener copies it into the activity's
        // serial.
        rs.date = time;
        rs.model = model;
        NotificationCenter.getInstance().post("getEcardInfo", rs);
    }

    @Override
    public void onError(int error) {
        EcardInfoResult rs = new EcardInfoResult();
        rs.errorCode = error;
        NotificationCenter.getInstance().post("getEcardInfo", rs);
    }

    @Override
    public void onCancel() {
        EcardInfoResult rs = new EcardInfoResult();
        // -5 marks cancellation, and EcardTempListener skips inflating content for it.
        rs.errorCode = -5;
        NotificationCenter.getInstance().post("getEcardInfo", rs);
    }

}
