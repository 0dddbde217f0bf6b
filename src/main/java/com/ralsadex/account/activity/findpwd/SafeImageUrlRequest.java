/*
 * Asks the captcha endpoint for a captcha key and image URL and posts them as a SafeImageUrlResult
 * without a string key. No parameters are supplied. parseJson reads "key" and "url" into fields,
 * and onSuccess copies them into the result, so a successful parse must come before onSuccess. The
 * pair has the same shape as the key and url that CaptchaImageRequest's constructor takes.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.JsonRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeImageUrlRequest implements JsonRequest {
    String key, url;

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String getURL() {
        return UrlConfig.getCaptchaUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Status 0 yields -4. Any other status, including a missing one read as -1, succeeds only if
     * both "key" and "url" are present. getString throws on a missing entry, which is logged and
     * also yields -4. If "key" is read but "url" is missing, the key field stays set.
     */
    @Override
    public int parseJson(JSONObject result) {
        int status = result.optInt("status", -1);
        Logger.log("SafeImageUrlProvider", "status = %d", status);
        if (status == 0) {
            return -4;
        } else {
            try {
                this.key = result.getString("key");
                Logger.log("SafeImageUrlProvider", "key = %s", this.key);
                this.url = result.getString("url");
                Logger.log("SafeImageUrlProvider", "url = %s", this.url);
                return 0;
            } catch (JSONException e) {
                Logger.log(e);
            }
        }
        return -4;
    }

    @Override
    public void onSuccess() {
        SafeImageUrlResult result = new SafeImageUrlResult();
        result.errorCode = 0;
        result.key = key;
        result.url = url;
        NotificationCenter.getInstance().post(result);
    }

    @Override
    public void onError(int err) {
        SafeImageUrlResult result = new SafeImageUrlResult();
        result.errorCode = err;
        NotificationCenter.getInstance().post(result);
    }

    @Override
    public void onCancel() {
        SafeImageUrlResult result = new SafeImageUrlResult();
        result.errorCode = -5;
        NotificationCenter.getInstance().post(result);
    }
}
