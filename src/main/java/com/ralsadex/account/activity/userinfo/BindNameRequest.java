/*
 * Sends a bind name for an account to the URL from UrlConfig.getCheckBindNameUrl(), with the
 * username, token and bind name as request parameters, and turns the JSON reply's status into a
 * result code. Every outcome is posted as a ResponseData under the "bindName" notification key:
 * listeners on that key see errorCode 0 from onSuccess, the code passed to onError, or -5 from
 * onCancel.
 */
package com.ralsadex.account.activity.userinfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

public class BindNameRequest extends BaseJsonRequest {

    String token;
    String username;
    String bindName;

    public BindNameRequest(String username, String token, String bindName) {
        this.username = username;
        this.token = token;
        this.bindName = bindName;
    }

    @Override
    public int parseResult(JSONObject resultJson) {
        int code = -1;
        // A missing or non-integer status reads as -1 and yields 50. Status 1 yields 0, and any
        // other value, for example 3, yields 1.
        code = resultJson.optInt("status", -1);
        Logger.verbose("BindNameProvider", "status = %d", code);
        if (code == -1) {
            // 未知错误
            return 50;
        } else {
            if (code == 1) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>(20);
        params.put("bindName", bindName);
        params.put("username", username);
        params.put("token", token);
        return params;
    }

    @Override
    public String getURL() {
        return UrlConfig.getCheckBindNameUrl();
    }

    @Override
    public void onCancel() {
        // Cancellation goes out under the same key as success and errors, so listeners can only
        // tell it apart by errorCode -5.
        ResponseData responseData = new ResponseData();
        responseData.errorCode = -5;
        NotificationCenter.getInstance().post("bindName", responseData);
    }

    @Override
    public void onError(int code) {
        ResponseData responseData = new ResponseData();
        responseData.errorCode = code;
        NotificationCenter.getInstance().post("bindName", responseData);
    }

    @Override
    public void onSuccess() {
        ResponseData responseData = new ResponseData();
        responseData.errorCode = 0;
        NotificationCenter.getInstance().post("bindName", responseData);
    }

}
