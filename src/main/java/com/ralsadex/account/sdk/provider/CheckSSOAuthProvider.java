/*
 * Asks the server whether an app is already authorized for the current account and posts the
 * answer under "SDKCheckSSOAuth". getParams sends username, appId and token by GET. parseResponse
 * turns the status into an error code and records the authorized flag. onSuccess, onError or
 * onCancel then post a NotifyResult carrying appId and the request tag as packageName, and cancel
 * sets a flag that stops any later post.
 */
package com.ralsadex.account.sdk.provider;

import com.ralsadex.account.sdk.Cancellable;
import com.ralsadex.account.sdk.NotifyResult;
import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.AccountSession;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查应用是否已授权
 */
public class CheckSSOAuthProvider extends BaseJsonRequest implements Cancellable {
    private AccountManager2 session;
    private String requestTag;
    private String appId;
    /**
     * Written by parseResponse and read by onSuccess; it stays false unless status was 1.
     */
    private boolean authorized;
    private boolean finished;

    public CheckSSOAuthProvider(AccountManager2 session, String appId, String requestTag) {
        this.session = session;
        this.appId = appId;
        this.requestTag = requestTag;
    }

    @Override
    public int parseResponse(JSONObject json) {
        // Unlike the token providers, status -1 counts as success here and means not authorized.
        // optInt also yields -1 when status is absent, so a response without a status is reported
        // as success with authorized false.
        int errorCode = 0;
        int status = json.optInt("status", -1);
        Logger.debug("SDKCheckSSOAuthProvider", "status = %d", status);
        switch (status) {
            // 失败
            case 102:
            case 103:
                errorCode = 2;
                break;
            case -1:// 成功 未授权
            case 1:// 成功 已授权
                // Example: status 1 gives authorized true and error 0, and status -1 gives false
                // and error 0. Status 103 leaves the flag unchanged and returns 2.
                authorized = status == 1 ? true : false;
                break;
            case 11:
            case 21:
                errorCode = 6;
                break;
            default:
                errorCode = 32768;
                break;
        }
        return errorCode;
    }

    /**
     * 默认是get
     */
    @Override
    public boolean supportPost() {
        return false;
    }

    @Override
    public void cancel() {
        finished = true;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>(20);
        AccountInfo accountInfo = session.getAccountInfo();
        AccountSession accountSession = session.getSession();
        if (accountInfo != null) {
            params.put("username", accountInfo.getAccountKey());
        }
        params.put("appId", appId);
        if (accountSession != null) {
            params.put("token", accountSession.findTicket(0).getTokenString());
        }

        return params;
    }

    @Override
    public String getURL() {
        return UrlConfig.checkSsoAuthUrl();
    }

    @Override
    public void onCancel() {
        if (finished) {
            return;
        }
        NotifyResult result = new NotifyResult();
        // -5 is the code this provider uses for a cancelled request.
        result.resultCode = -5;
        result.appId = appId;
        result.packageName = requestTag;
        NotificationCenter.getInstance().post("SDKCheckSSOAuth", result);
    }

    @Override
    public void onError(int errorCode) {
        if (finished) {
            return;
        }
        NotifyResult result = new NotifyResult();
        result.resultCode = errorCode;
        result.appId = appId;
        result.packageName = requestTag;
        NotificationCenter.getInstance().post("SDKCheckSSOAuth", result);
    }

    @Override
    public void onSuccess() {
        if (finished) {
            return;
        }
        NotifyResult result = new NotifyResult();
        result.resultCode = 0;
        result.appId = appId;
        result.packageName = requestTag;
        // Listeners read the flag from the APP_AUTHORIZED extra; unlike the token providers, no
        // requestCode is attached here.
        result.putExtra("APP_AUTHORIZED", authorized);
        NotificationCenter.getInstance().post("SDKCheckSSOAuth", result);
    }
}
