/*
 * Downloads a captcha image and delivers it as a CaptchaResult posted to NotificationCenter
 * without a string key. With no url it posts the key to the default captcha endpoint; with a url
 * it requests that address, built through NetworkHelper, and sends no parameters. parse decodes
 * the response body into a bitmap held in a field, and onSuccess hands that bitmap and the key to
 * the result. parse must therefore run before onSuccess for the result to carry an image.
 */
package com.ralsadex.account.activity.findpwd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralsadex.base.request.EntityRequest;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class CaptchaImageRequest implements EntityRequest {
    String key, url;
    Bitmap bitmap;

    public CaptchaImageRequest(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        // The key is sent only when falling back to the default captcha URL; a given url gets an
        // empty parameter map.
        if (TextUtils.isEmpty(url)) {
            map.put("key", key);
        }
        return map;
    }

    @Override
    public String getURL() {
        if (TextUtils.isEmpty(url))
            return UrlConfig.getCaptchaPicUrl();
        else
            return NetworkHelper.buildUrl(url);
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Returns 0 only when the bytes decode into a bitmap; undecodable data and a read failure both
     * return -4.
     */
    @Override
    public int parse(HttpEntity entity) {
        try {
            byte[] data = EntityUtils.toByteArray(entity);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                this.bitmap = bitmap;
                return 0;
            }
        } catch (IOException e) {
            Logger.log(e);
        }
        return -4;
    }

    @Override
    public void onSuccess() {
        CaptchaResult result = new CaptchaResult();
        result.errorCode = 0;
        result.bitmap = bitmap;
        result.key = key;
        // Drops this request's reference once the bitmap has been handed to the result.
        this.bitmap = null;
        NotificationCenter.getInstance().post(result);
    }

    @Override
    public void onError(int err) {
        CaptchaResult result = new CaptchaResult();
        result.errorCode = err;
        NotificationCenter.getInstance().post(result);
    }

    @Override
    public void onCancel() {
        CaptchaResult result = new CaptchaResult();
        result.errorCode = -5;
        NotificationCenter.getInstance().post(result);
    }
}
