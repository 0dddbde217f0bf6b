/*
 * Refreshes the signed-in account's token by posting the stored username and refresh token to the
 * refresh URL. The constructor reads both values from AccountManager2. parseResponse checks the
 * reply, updates the manager's AccountInfo in place and keeps the new token pair in fields that
 * onSuccess then hands to addTickets. Every outcome is posted on the "RefreshToken" notification
 * with an error code: 0 on success, -5 on cancel, or the given cause on error. A failure either
 * logs out or moves the account state from refreshing back to authorized.
 */
package com.ralsadex.base.session;

import android.text.TextUtils;

import com.ralsadex.base.request.RequestCallback;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenProvider implements RequestCallback {

    String username;
    String token;
    String refreshToken;
    AccountManager2 accountManager;

    /**
     * The manager's own AccountInfo instance; parseResponse writes the server's user fields into
     * it rather than into a new object.
     */
    AccountInfo accountInfo;

    public RefreshTokenProvider(AccountManager2 accountManager) {
        this.accountManager = accountManager;
        this.accountInfo = accountManager.getAccountInfo();
        if (accountInfo != null) {
            // When the manager has no account info, username stays null and getParams sends it as
            // a null value.
            username = accountInfo.getAccountKey();
        }
        // With no ticket under 1 in the session, refreshToken stays null until a successful
        // parseResponse replaces it.
        Ticket refreshTicket = accountManager.getSession().findTicket(1);
        if (refreshTicket != null) {
            this.refreshToken = refreshTicket.getTokenString();
        }
    }

    /**
     * Copies user fields from the reply into info, creating a new AccountInfo only when info is
     * null, and returns it. Missing keys fall back to the optLong and optString defaults, so an
     * absent field overwrites the earlier value with 0 or an empty string.
     */
    private AccountInfo parseAccountInfo(JSONObject juser, AccountInfo info) {
        long userId = juser.optLong("id");
        String nickname = juser.optString("nickname");
        String username = juser.optString("username");
        String headpic = juser.optString("headpic");
        int status = juser.optInt("status", 0);
        // A missing "type" counts as 1.
        int registerType = juser.optInt("type", 1);
        long createTime = juser.optLong("createTime");
        long updateTime = juser.optLong("updateTime");
        String phone = juser.optString("phone");
        String email = juser.optString("email");
        JSONArray securityQuestions = juser.optJSONArray("question");

        if (info == null) {
            info = new AccountInfo();
        }
        info.uid = userId;
        info.nickName = nickname;
        info.headIconUrl = headpic;
        info.phone = phone;
        info.email = email;
        // The username field is stored according to the register type: type 1 parses it as a long
        // account id, type 2 puts it in email and type 3 puts it in phone. Any other type leaves
        // it unused.
        switch (registerType) {
            case 1:
                // A non-numeric username is logged and leaves accountId as it was.
                try {
                    info.accountId = Long.parseLong(username);
                } catch (Exception ex) {
                    Logger.w("TokenProvider", ex);
                }
                break;
            case 2:
                info.email = username;
                break;
            case 3:
                info.phone = username;
                break;
        }
        info.registerType = registerType;
        info.createTime = createTime;
        info.lastModifiedTime = updateTime;
        JSONArray answers = juser.optJSONArray("question");
        // Each array is copied only when it is present and non-empty, so an absent or empty one
        // keeps the arrays already in info.
        if (answers != null && answers.length() > 0) {
            info.answers = new String[answers.length()];
            for (int i = 0; i < answers.length(); i++) {
                info.answers[i] = answers.optString(i);
            }
        }
        if (securityQuestions != null && securityQuestions.length() > 0) {
            info.securityQuestions = new int[securityQuestions.length()];
            for (int i = 0; i < securityQuestions.length(); i++) {
                info.securityQuestions[i] = securityQuestions.optInt(i);
            }
        }
        // Only a status of exactly 2 marks the account verified; a missing status reads as 0.
        info.verifyStatus = (status == 2);
        return info;
    }

    @Override
    public int parseResponse(JSONObject jobj) {
        try {
            int status = jobj.optInt("status", -1);
            Logger.v("TokenProvider", "status = %d", status);
            if (status == -1) {
                return 100007;
            } else if (status == 1) {
                String token = jobj.optString("token");
                if (TextUtils.isEmpty(token)) {
                    Logger.e("TokenProvider", "token is empty");
                    return 1;
                }
                String refreshToken = jobj.optString("refreshtoken");
                if (TextUtils.isEmpty(refreshToken)) {
                    Logger.e("TokenProvider", "refresh token is empty");
                    return 1;
                }
                JSONObject juser = jobj.getJSONObject("user");
                if (juser == null) {
                    Logger.e("TokenProvider", "user is empty");
                    return 1;
                }
                Logger.v("TokenProvider", "user = %s", juser);
                // The token fields are assigned only after every check passes, so a rejected reply
                // leaves the previous pair in place.
                parseAccountInfo(juser, this.accountInfo);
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

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<String, String>(20);
        map.put("username", username);
        map.put("refreshtoken", refreshToken);
        return map;
    }

    @Override
    public String getURL() {
        return UrlConfig.getRefreshTokenUrl();
    }

    @Override
    public void onCancel() {
        // Only the refreshing state is undone; any other state set in the meantime is left alone.
        if (accountManager.isRefreshing()) {
            accountManager.setState(AccountState.authorized);
        }
        ResponseData response = new ResponseData();
        response.errorCode = -5;
        NotificationCenter.getInstance().post("RefreshToken", response);
    }

    @Override
    public void onError(int cause) {
        // A positive cause ends the session through logout. A zero or negative cause only restores
        // authorized when a refresh was in progress, keeping the current tokens.
        if (cause > 0) {
            accountManager.logout();
        } else if (accountManager.isRefreshing()) {
            accountManager.setState(AccountState.authorized);
        }
        ResponseData response = new ResponseData();
        response.errorCode = cause;
        NotificationCenter.getInstance().post("RefreshToken", response);
    }

    @Override
    public void onSuccess() {
        // Stores the pair saved by parseResponse before listeners are told of the success.
        accountManager.addTickets(token, refreshToken);
        ResponseData response = new ResponseData();
        response.errorCode = 0;
        NotificationCenter.getInstance().post("RefreshToken", response);
    }

    @Override
    public boolean supportPost() {
        return true;
    }
}
