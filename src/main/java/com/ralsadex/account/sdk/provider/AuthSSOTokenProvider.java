/*
 * Requests a single sign-on token for one app as a GET request and reports the outcome through
 * NotificationCenter under "SDKSSOToken". getParams builds the query from the current account and
 * session. parseResponse maps the server's status to an error code and keeps the token. Then one
 * of onSuccess, onError or onCancel posts a NotifyResult tagged with appId, the request tag as
 * packageName and the caller's requestCode. The token reaches onSuccess only through a field, so
 * parseResponse has to run first, and calling cancel silences every later callback.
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求sso授权token
 */
public class AuthSSOTokenProvider extends BaseJsonRequest implements Cancellable {
    private AccountManager2 session;
    private String requestTag;
    private String appId;
    /**
     * -1 marks no known expiry, and onSuccess then derives both dates from the current time.
     */
    private long expirationTime = -1L;
    private long lastRefreshTime = -1L;
    private String ssoToken;
    private int requestCode;
    /**
     * Set only by cancel; once true, none of the three callbacks posts anything.
     */
    private boolean finished = false;

    public AuthSSOTokenProvider(AccountManager2 session, String appId,
                                String requestTag, int requestCode) {
        this.session = session;
        this.appId = appId;
        this.requestTag = requestTag;
        this.requestCode = requestCode;
    }

    @Override
    public int parseResponse(JSONObject json) {
        int errorCode = 0;
        int status = json.optInt("status", -1);
        Logger.debug("SDKAuthSSOTokenProvider", "status = %d", status);
        switch (status) {
            // 失败
            case 102:
            case 103:
                errorCode = 2;
                break;
            case 1:// 成功
                ssoToken = json.optString("ssotoken");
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
        if (accountSession != null) {
            params.put("token", accountSession.findTicket(0).getTokenString());
        }
        params.put("appId", appId);

        return params;
    }

    @Override
    public String getURL() {
        return UrlConfig.getSsoAuthTokenUrl();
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
        result.putExtra("requestCode", requestCode);
        NotificationCenter.getInstance().post("SDKSSOToken", result);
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
        result.putExtra("requestCode", requestCode);
        NotificationCenter.getInstance().post("SDKSSOToken", result);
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
        result.putExtra("com.ralsadex.TokenCachingStrategy.Token", ssoToken);
        // Example: with expirationTime still -1 at 10:00, lastRefresh becomes that instant in
        // milliseconds and expiration the same wall time 90 calendar days later.
        long lastRefresh = lastRefreshTime;
        long expiration = expirationTime;
        if (expirationTime == -1L) {
            Calendar cal = Calendar.getInstance();
            lastRefresh = cal.getTimeInMillis();
            cal.add(Calendar.DATE, 90);
            expiration = cal.getTimeInMillis();
        }

        result.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefresh);
        result.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expiration);
        result.putExtra("requestCode", requestCode);
        // The token is cleared after being copied into the result, so a second onSuccess would
        // post a null token.
        ssoToken = null;
        NotificationCenter.getInstance().post("SDKSSOToken", result);
    }
}
