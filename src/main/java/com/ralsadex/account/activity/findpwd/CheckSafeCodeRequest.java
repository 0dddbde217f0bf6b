/*
 * Asks the server by GET whether a safe code is valid for a user and posts the outcome under the
 * "CheckSafeCode" key. getParams sends the username and code given to the constructor, and
 * parseJson reduces the response status to a result code. Each callback posts a plain ResponseData
 * whose errorCode is 0, the parse result or -5 for cancellation.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.JsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckSafeCodeRequest implements JsonRequest {

    String username;
    String safeCode;

    public CheckSafeCodeRequest(String name, String code) {
        this.username = name;
        safeCode = code;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        map.put("safecode", safeCode);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.checkSafeCodeUrl();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    /**
     * Status 1 yields 0 and status -1 yields 17. Because optInt defaults to -1, a response with no
     * status also yields 17. Any other status yields 1.
     */
    @Override
    public int parseJson(JSONObject result) {
        try {
            int status = result.optInt("status", -1);
            Logger.log("CheckSafeCodeProvider", "status = %d", status);
            if (status == -1) {
                return 17;
            } else if (status == 1) {
                return 0;
            }
            return 1;
        } catch (Exception e) {
            Logger.log(e);
            return -4;
        }
    }

    @Override
    public void onSuccess() {
        ResponseData result = new ResponseData();
        result.errorCode = 0;
        NotificationCenter.getInstance().post("CheckSafeCode", result);
    }

    @Override
    public void onError(int err) {
        ResponseData result = new ResponseData();
        result.errorCode = err;
        NotificationCenter.getInstance().post("CheckSafeCode", result);
    }

    @Override
    public void onCancel() {
        ResponseData result = new ResponseData();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("CheckSafeCode", result);
    }
}
