/*
 * Asks the server to grant authorization to an app for the signed-in account and reports the
 * result under "SDKSSOAuth". getParams builds the GET request from the account key, appId and the
 * first ticket's token. parseResponse decides success from the status code, and then one of
 * onSuccess, onError or onCancel posts a NotifyResult with appId and the request tag. After
 * cancel, none of them posts.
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
 * 授权
 */
public class SSOAuthProvider extends BaseJsonRequest implements Cancellable {
    private AccountManager2 session;
    private String requestTag;
    private String appId;
    private boolean finished = false;

    public SSOAuthProvider(AccountManager2 session, String appId, String requestTag) {
        this.session = session;
        this.appId = appId;
        this.requestTag = requestTag;
    }

    @Override
    public int parseResponse(JSONObject json) {
        // Statuses 1 and 13 both count as success and return 0. 102 and 103 map to 2, 11 and 21 to
        // 6, and any other value maps to 32768, including a missing status read as -1.
        int errorCode = 0;
        int status = json.optInt("status", -1);
        // The log tag reuses the SSO token provider's name, so these lines appear under
        // SDKSSOTokenProvider in the log.
        Logger.debug("SDKSSOTokenProvider", "status = %d", status);
        switch (status) {
            // 失败
            case 102:
            case 103:
                errorCode = 2;
                break;
            // 成功
            case 1:
            case 13:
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
        // The token parameter is sent only when a session exists; without one the server receives
        // appId and, if account info exists, username.
        if (accountSession != null) {
            params.put("token", accountSession.findTicket(0).getTokenString());
        }

        return params;
    }

    @Override
    public String getURL() {
        return UrlConfig.getSsoAuthUrl();
    }

    @Override
    public void onCancel() {
        if (finished) {
            return;
        }
        NotifyResult result = new NotifyResult();
        result.resultCode = -5;
        result.appId = appId;
        result.packageName = requestTag;
        NotificationCenter.getInstance().post("SDKSSOAuth", result);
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
        NotificationCenter.getInstance().post("SDKSSOAuth", result);
    }

    @Override
    public void onSuccess() {
        if (finished) {
            return;
        }
        NotifyResult result = new NotifyResult();
        // Success carries no extras, so a listener learns only that authorization went through for
        // this appId.
        result.resultCode = 0;
        result.appId = appId;
        result.packageName = requestTag;
        NotificationCenter.getInstance().post("SDKSSOAuth", result);
    }
}
