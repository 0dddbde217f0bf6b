/*
 * Starts password recovery for a username with a captcha key and the user's captcha answer,
 * posting the outcome under "StartFindPwdBack". The three constructor values are sent by POST, and
 * parseJson turns the response status into a result code. The callbacks post a ResponseData
 * carrying 0, that code or -5.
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

public class FindPwdBackRequest extends BaseJsonRequest {
    String username;
    String captchaData;
    String captchaKey;

    /**
     * The argument order is name, key, data. Swapping key and data at a call site would send the
     * answer as captchakey and the key as captchadata.
     */
    public FindPwdBackRequest(String name, String key, String data) {
        this.username = name;
        this.captchaKey = key;
        this.captchaData = data;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        map.put("captchakey", captchaKey);
        map.put("captchadata", captchaData);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getStartFindPwdBackUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Only status 1 yields 0 here, whereas the no-captcha variant also accepts 120. Status 3
     * yields 16 and any other value yields 1.
     */
    @Override
    public int parseJson(JSONObject result) {
        int status = result.optInt("status", -1);
        Logger.log("FindPwdProvider", "status = %d", status);
        if (status == 3) {
            return 16;
        } else if (status == 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onSuccess() {
        ResponseData result = new ResponseData();
        result.errorCode = 0;
        NotificationCenter.getInstance().post("StartFindPwdBack", result);
    }

    @Override
    public void onError(int err) {
        ResponseData result = new ResponseData();
        result.errorCode = err;
        NotificationCenter.getInstance().post("StartFindPwdBack", result);
    }

    @Override
    public void onCancel() {
        ResponseData result = new ResponseData();
        result.errorCode = -5;
        NotificationCenter.getInstance().post("StartFindPwdBack", result);
    }
}
