/*
 * Notification payload carrying the captcha key and image URL from SafeImageUrlRequest, plus the
 * inherited error code.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.ResponseData;

public class SafeImageUrlResult extends ResponseData {
    public String key, url;
}
