/*
 * Notification payload that carries a captcha bitmap with its key, or a check outcome, on top of
 * the inherited error code.
 */
package com.ralsadex.account.activity.findpwd;

import android.graphics.Bitmap;

import com.ralsadex.base.request.ResponseData;

public class CaptchaResult extends ResponseData {
    public Bitmap bitmap;
    public String key;
    public String data;
    public boolean success;
}
