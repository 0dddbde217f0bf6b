/*
 * Sends a verification code for the signed-in account to the bind-info endpoint and reports the
 * outcome under the "BindInfo" notification key. The constructor takes the account key and token
 * from the session once, and getParams sends them with the code by POST. parseJson turns the
 * server status into a result code. On success the cached account is marked verified, its total
 * space is raised to a floor and the account is saved before the notification goes out. Errors and
 * cancellation post the same key with their code.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.base.request.JsonRequest;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindVerifyRequest implements JsonRequest {

    final AccountManager2 session;
    String username;
    String token;
    String validCode;

    /**
     * Username and token are read here, once, so later changes to the session do not alter what
     * this request sends.
     */
    public BindVerifyRequest(AccountManager2 session, String code) {
        this.session = session;
        username = session.getAccountInfo().getAccountKey();
        token = session.getSession().findTicket(0).getTokenString();
        this.validCode = code;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>(20);
        map.put("username", username);
        map.put("token", token);
        map.put("validcode", validCode);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getBindInfoUrl();
    }

    @Override
    public boolean supportPost() {
        return true;
    }

    /**
     * Status 1 yields 0 and status 103 yields 14. Any other value yields 17, including a missing
     * status, which optInt reads as -1.
     */
    @Override
    public int parseJson(JSONObject result) {
        int status = result.optInt("status", -1);
        String msg = result.optString("msg");
        Logger.log("BindProvider", "status: %d, msg:%s", status, msg);
        if (status == 103) {
            return 14;
        } else if (status != 1) {
            return 17;
        }
        return 0;
    }

    @Override
    public void onSuccess() {
        AccountInfo info = session.getAccountInfo();
        // Account changes are applied only when account info exists and the session is authorized;
        // the notification below is posted either way.
        if (info != null && session.isAuthorized()) {
            info.verifyStatus = true;
            //绑定手机送空间，至少2G
            if (info.spaceInfo.allsapce < (1024 * 1024 * 1024 * (long) 2)) {
                info.spaceInfo.allsapce = 1024 * 1024 * 1024 * (long) 2;
            }
            session.saveAccount();
        }
        ResponseData result = new ResponseData();
        result.errorCode = 0;
        NotificationCenter.getInstance().post("BindInfo", result);
    }

    @Override
    public void onError(int err) {
        ResponseData result = new ResponseData();
        result.errorCode = err;
        NotificationCenter.getInstance().post("BindInfo", result);
    }

    @Override
    public void onCancel() {
        ResponseData result = new ResponseData();
        // -5 is the code each request in this package posts on cancellation.
        result.errorCode = -5;
        NotificationCenter.getInstance().post("BindInfo", result);
    }
}
