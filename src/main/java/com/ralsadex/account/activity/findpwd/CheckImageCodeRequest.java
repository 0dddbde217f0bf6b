/*
 * Checks a typed captcha answer against the server with a GET request and posts the outcome as a
 * CaptchaResult with success set. The constructor stores the answer as data alongside the captcha
 * key, and getParams sends both. parseJson maps the server status to a result code, and the
 * callbacks post 0, that code or -5.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.JsonRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckImageCodeRequest implements JsonRequest {

    String key;
    String data;
    String code;

    /**
     * The code argument is stored in data, which is the field getParams sends.
     */
    public CheckImageCodeRequest(String code, String key) {
        this.data = code;
        this.key = key;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("key", key);
        map.put("data", data);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.checkCaptchaUrl();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    /**
     * Status 1 yields 0 and status 0 yields 19. Any other value yields 1, including a missing
     * status read as -1. -4 is returned only if an exception escapes.
     */
    @Override
    public int parseJson(JSONObject result) {
        try {
            int status = result.optInt("status", -1);
            Logger.log("CheckImageCodeProvider", "status = %d", status);
            if (status == 0) {
                return 19;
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
        CaptchaResult result = new CaptchaResult();
        result.success = true;
        result.errorCode = 0;
        NotificationCenter.getInstance().post(result);
    }

    /**
     * Unlike the other two callbacks, the error result also carries the key and the code field.
     */
    @Override
    public void onError(int err) {
        CaptchaResult result = new CaptchaResult();
        result.success = true;
        result.errorCode = err;
        result.data = code;
        result.key = key;
        NotificationCenter.getInstance().post(result);
    }

    @Override
    public void onCancel() {
        CaptchaResult result = new CaptchaResult();
        result.success = true;
        result.errorCode = -5;
        NotificationCenter.getInstance().post(result);
    }
}
