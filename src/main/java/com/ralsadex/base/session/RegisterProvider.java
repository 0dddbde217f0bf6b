/*
 * Registers a new account by posting username, password, register type and a send flag to the
 * register URL. parseResponse turns the server status into a result code and, on success, keeps
 * the parsed account and token pair in fields. onSuccess starts a session with them and then drops
 * them. Every outcome is posted on the "Register" notification as a ResultEvent carrying an error
 * code and a copy of any extras set through setExtras. Cancel and error also reset the account
 * state to none.
 */
package com.ralsadex.base.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.base.request.BaseJsonRequest;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterProvider extends BaseJsonRequest {

    private String username;
    private String password;
    /**
     * 1 for register types 2 and 3, otherwise 0; sent as the "isSend" parameter.
     */
    int sendFlag;
    private int registerType;
    /**
     * Private copy of the caller's bundle, echoed back as a map in every ResultEvent.
     */
    private Bundle extras;

    String token;
    String refreshToken;
    AccountInfo accountInfo;

    AccountManager2 accountManager;

    /**
     * 注册流程
     *
     * @param accountManager manager api
     * @param username       用户名
     * @param type           注册类型
     * @param password       密码
     */
    public RegisterProvider(AccountManager2 accountManager, String username, int type, String password) {
        this.accountManager = accountManager;
        this.username = username;
        registerType = type;
        this.password = password;

        // Both checks read the same type, since registerType was just set from it; for example,
        // type 2 gives sendFlag 1 and type 1 gives 0.
        if (registerType == 2 || type == 3) {
            sendFlag = 1;
        } else {
            sendFlag = 0;
        }
    }

    @Override
    public int parseResponse(JSONObject jobj) {
        try {
            int status = jobj.optInt("status", -1);
            Logger.v("RegisterProvider", "status = %d", status);
            if (status == 17) {
                return 21;
            } else if (status == 4) {
                return 3;
            } else if (status == 11) {
                return 4;
            } else if (status == 5) {
                return 5;
            } else if (status == 7) {
                return 6;
            } else if (status == 0) {
                return 9;
            } else if (status == -1) {
                return 10;
            } else if (status == 13) {
                return 11;
            } else if (status == 2) {
                return 12;
            } else if (status == 1) { // registered
                String token = jobj.optString("token");
                if (TextUtils.isEmpty(token)) {
                    Logger.e("RegisterProvider", "token is empty");
                    return 1;
                }
                String refreshToken = jobj.optString("refreshtoken");
                if (TextUtils.isEmpty(refreshToken)) {
                    Logger.e("RegisterProvider", "refresh token is empty");
                    return 1;
                }
                JSONObject juser = jobj.getJSONObject("user");
                if (juser == null) {
                    Logger.e("RegisterProvider", "user is empty");
                    return 1;
                }
                Logger.v("RegisterProvider", "user = %s", juser);
                // Unlike the refresh flow, the account is parsed into a new object here and held
                // until onSuccess.
                this.accountInfo = AccountHelper.parseAccountInfo(accountManager, juser);
                this.token = token;
                this.refreshToken = refreshToken;
                return 0;
            } else {
                return 1;
            }
        } catch (JSONException e) {
            Logger.exception(e);
            return -4;
        }
    }

    public void setExtras(Bundle bundle) {
        if (bundle == null) {
            this.extras = null;
            return;
        }
        // Copied so that later changes to the caller's bundle don't alter what gets echoed;
        // passing null clears the extras.
        this.extras = new Bundle(bundle);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>(20);
        map.put("username", username);
        map.put("password", password);
        map.put("type", String.valueOf(registerType));
        map.put("isSend", String.valueOf(sendFlag));
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getRegisterUrl();
    }

    @Override
    public void onCancel() {
        accountManager.setState(AccountState.none);
        ResultEvent retEvent = new ResultEvent();
        retEvent.errorCode = -5;
        // A fresh map is built for each event, so listeners never share it with the Bundle or with
        // other events.
        if (extras != null) {
            retEvent.extras = new HashMap<String, Object>();
            for (String key : extras.keySet()) {
                retEvent.extras.put(key, extras.get(key));
            }
        }
        NotificationCenter.getInstance().post("Register", retEvent);
    }

    @Override
    public void onError(int cause) {
        accountManager.setState(AccountState.none);
        ResultEvent retEvent = new ResultEvent();
        retEvent.errorCode = cause;
        if (extras != null) {
            retEvent.extras = new HashMap<String, Object>();
            for (String key : extras.keySet()) {
                retEvent.extras.put(key, extras.get(key));
            }
        }
        NotificationCenter.getInstance().post("Register", retEvent);
    }

    @Override
    public void onSuccess() {
        // The session starts before the event is posted, so "Register" listeners already see it in
        // place.
        accountManager.startSession(accountInfo, token, refreshToken, 1);

        ResultEvent retEvent = new ResultEvent();
        retEvent.errorCode = 0;
        if (extras != null) {
            retEvent.extras = new HashMap<String, Object>();
            for (String key : extras.keySet()) {
                retEvent.extras.put(key, extras.get(key));
            }
        }
        // Cleared after the session is started, so the provider no longer keeps the tokens or the
        // account.
        accountInfo = null;
        token = null;
        refreshToken = null;
        NotificationCenter.getInstance().post("Register", retEvent);
    }

    @Override
    public boolean supportPost() {
        return true;
    }
}
