/*
 * Exchanges an SDK openId and access token for this service's login. getURL and getParams describe
 * the request with accessToken, openId and type. The JSON reply goes to parseResponse, which fills
 * account, token and refreshToken on success. Then onSuccess, onError or onCancel report to the
 * SdkLoginController if it is still reachable. The controller is held only weakly, so results are
 * dropped once it has been collected.
 */
package com.ralsadex.account.activity.login;

import android.text.TextUtils;

import com.ralsadex.base.request.RequestCallback;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TpLoginRequest
    implements RequestCallback
{
    final AccountManager2 accountManager;
    /**
     * Weak so that a pending request does not keep the controller alive; each callback checks it
     * for null.
     */
    final WeakReference<SdkLoginController> callbackRef;
    final int accountType;
    final String openId;
    final String accessToken;

    /**
     * token, refreshToken and account are filled only by a successful parseResponse and read by
     * onSuccess.
     */
    String token;
    String refreshToken;
    AccountInfo account;

    public TpLoginRequest(AccountManager2 accountManager, SdkLoginController callback, int typeName, String openId, String accessToken)
    {
        this.accountManager = accountManager;
        this.callbackRef = new WeakReference<SdkLoginController>(callback);
        this.accountType = typeName;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    /**
     * Returns 0 only when status is 1 and the token and refresh token are non-empty and the user
     * object parses. Status 31 gives 9, any other status or an empty token gives 1, and a
     * JSONException gives -4. For example, {"status":1,"token":"t","refreshtoken":""} returns 1
     * and stores nothing.
     */
    @Override
    public int parseResponse(JSONObject json)
    {
        int result = 1;

        try
        {
            int statusCode = json.optInt("status", -1);
            Logger.verbose("TPLoginProvider", "status = %d", Integer.valueOf(statusCode));

            if(statusCode == 31)
            {
                result = 9;
                return result;
            }
            
            if(statusCode != 1)
            {
                result = 1;
                return result;
            }

            String loginToken = json.optString("token");
            String loginRefreshToken = "";
            if (TextUtils.isEmpty(loginToken))
            {
                Logger.error("TPLoginProvider", "token is empty");
                result = 1;
                return result;
            }

            loginRefreshToken = json.optString("refreshtoken");
            if(TextUtils.isEmpty(loginRefreshToken))
            {
                Logger.error("TPLoginProvider", "refresh token is empty");
                result = 1;
                return result;
            }

            // getJSONObject throws for a missing or non-object "user", which ends in the -4
            // branch.
            JSONObject userInfo = json.getJSONObject("user");
            if(userInfo == null)
            {
                Logger.error("TPLoginProvider", "user is empty");
                result = 1;
                return result;
            }

            Logger.verbose("TPLoginProvider", "user = %s", userInfo);

            // Fields are assigned only after every check has passed, so a failed parse leaves the
            // previous values untouched.
            AccountInfo accountInfo = AccountHelper.parseAccountInfo(accountManager, userInfo);
            this.account = accountInfo;

            token = loginToken;
            refreshToken = loginRefreshToken;
        }
        catch (JSONException jsonException)
        {
            Logger.logException(jsonException);
            result = -4;
            return result;
        }

        result = 0;
        return result;
    }

    @Override
    public Map<String, String> getParams()
    {
        Map<String, String> paramsMap = new HashMap<String, String>(10);
        // startLogin passes a null openId when userInfo is null, and such nulls go into the map as
        // values.
        paramsMap.put("accessToken", (String)accessToken);
        paramsMap.put("openId",  (String)openId);
        // The type is sent as the decimal account type.
        paramsMap.put("type", String.valueOf(accountType));
        return paramsMap;
    }

    @Override
    public String getURL()
    {
        return UrlConfig.thirdPartyUserInfoUrl();
    }

    @Override
    public void onCancel()
    {
        SdkLoginController controller =  callbackRef.get();
        if(controller == null)
            return;
        // Cancellation is reported as -5, which LoginController.showLoginError handles silently.
        controller.reportError(accountType, -5);
    }

    @Override
    public void onError(int errorCode)
    {
        SdkLoginController controller =  callbackRef.get();
        if(controller != null)
            controller.reportError(accountType, errorCode);
    }

    @Override
    public void onSuccess()
    {
        SdkLoginController controller =  callbackRef.get();
        if(controller != null)
            controller.reportSuccess((AccountInfo) account, (String) token, (String) refreshToken);
    }

    @Override
    public boolean supportPost()
    {
        return false;
    }
}
