/*
 * Fetches a single sign-on token for an app by GET and posts the outcome to NotificationCenter
 * under "SDKSSOToken". getParams sends username, token and appId taken from the account manager.
 * parseResponse maps the status to an error code and stores the returned token in a field, and
 * onSuccess packs that token with refresh and expiry times into a NotifyResult. onError and
 * onCancel post the same topic with only a result code, and cancel stops all three from posting.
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

public class SSOTokenProvider extends BaseJsonRequest implements Cancellable {
    private AccountManager2 session;
    private String requestTag;
    private String appId;
    /**
     * Both times start at -1, which onSuccess reads as no known value and replaces with computed
     * ones.
     */
    private long expirationTime = -1L;
    private long lastRefreshTime = -1L;
    private String ssoToken;
    private boolean finished = false;

    public SSOTokenProvider(AccountManager2 session, String appId, String requestTag) {
        this.session = session;
        this.appId = appId;
        this.requestTag = requestTag;
    }

    @Override
    public int parseResponse(JSONObject json) {
        int errorCode = 0;
        int status = json.optInt("status", -1);
        Logger.debug("SDKSSOTokenProvider", "status = %d", status);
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
        return UrlConfig.getSsoTokenUrl();
    }

    @Override
    public void onCancel() {
        if (finished) {
            return;
        }
        // Cancellation is reported as result code -5 on the same topic as a real result, so
        // listeners tell them apart by the code.
        NotifyResult result = new NotifyResult();
        result.resultCode = -5;
        result.appId = appId;
        result.packageName = requestTag;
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
        long lastRefresh = lastRefreshTime;
        long expiration = expirationTime;
        // Example: a success at time T in milliseconds yields LastRefreshDate T and ExpirationDate
        // T plus 90 calendar days, added by Calendar in the default time zone.
        if (expirationTime == -1L) {
            Calendar cal = Calendar.getInstance();
            lastRefresh = cal.getTimeInMillis();
            cal.add(Calendar.DATE, 90);
            expiration = cal.getTimeInMillis();
        }

        result.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefresh);
        result.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expiration);
        // Clearing the field after copying means a repeated onSuccess would post a null token.
        ssoToken = null;
        NotificationCenter.getInstance().post("SDKSSOToken", result);
    }
}
