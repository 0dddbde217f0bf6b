/*
 * Starts password recovery for a username without a captcha and posts the outcome under
 * "StartFindPwdBackNoCap". Only the username is sent, by POST. parseJson converts the status to a
 * result code, and the callbacks post a ResponseData with 0, that code or -5.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdBackNoCapRequest extends BaseJsonRequest {
    String username;

    public FindPwdBackNoCapRequest(String name) {
        this.username = name;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getStartFindPwdBackNoCaptchaUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Statuses 1 and 120 both count as success and yield 0, while FindPwdBackRequest accepts only
     * 1. Status 3 yields 16. Anything else yields 1, including a missing status read as -1.
     */
    @Override
    public int parseJson(JSONObject result) {
        int status = result.optInt("status", -1);
        Logger.log("FindPwdProvider", "status = %d", status);
        if (status == 3) {
            return 16;
        } else if (status == 1 || status == 120) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onSuccess() {
        ResponseData result = new ResponseData();
        result.errorCode = 0;
        NotificationCenter.getInstance().post("StartFindPwdBackNoCap", result);
    }

    @Override
    public void onError(int err) {
        ResponseData result = new ResponseData();
        result.errorCode = err;
        NotificationCenter.getInstance().post("StartFindPwdBackNoCap", result);
    }

    @Override
    public void onCancel() {
        ResponseData result = new ResponseData();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("StartFindPwdBackNoCap", result);
    }
}
