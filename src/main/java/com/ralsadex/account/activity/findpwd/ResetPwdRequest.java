/*
 * Sets a new password for a user by presenting a safe code, posting the outcome under
 * "resetPwdBySafeCode", the key ResetPwdListener handles. Username, safe code and new password are
 * sent by POST. parseJson reduces the response to a result code, and the callbacks post a
 * ResponseData with 0, that code or -5.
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

public class ResetPwdRequest implements JsonRequest {
    private String username;
    private String safeCode;
    private String newPassword;

    public ResetPwdRequest(String username, String code, String password) {
        this.username = username;
        this.safeCode = code;
        this.newPassword = password;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        map.put("safecode", safeCode);
        map.put("newPassword", newPassword);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getUpdatePwdBySafeCodeUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Status 1 yields 0. Status 0 yields 3 when msg is exactly "error password format" and 15
     * otherwise. optString returns an empty string for a missing msg, so equals is never called on
     * null. Any other status yields 1, and -4 is returned only if an exception escapes.
     */
    @Override
    public int parseJson(JSONObject result) {
        try {
            int status = result.optInt("status", -1);
            Logger.log("ResetPwdProvider", "status = %d", status);
            if (status == 0) {
                String msg = result.optString("msg");
                if (msg.equals("error password format")) {
                    return 3;
                }
                return 15;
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
        NotificationCenter.getInstance().post("resetPwdBySafeCode", result);
    }

    @Override
    public void onError(int err) {
        ResponseData result = new ResponseData();
        result.errorCode = err;
        NotificationCenter.getInstance().post("resetPwdBySafeCode", result);
    }

    @Override
    public void onCancel() {
        ResponseData result = new ResponseData();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("resetPwdBySafeCode", result);
    }
}
