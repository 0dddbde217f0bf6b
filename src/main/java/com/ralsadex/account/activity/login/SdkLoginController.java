/*
 * Drives SDK-based third-party login in two stages. handleResult launches the SDK with a callback.
 * When the SDK reports success, startLogin runs a TpLoginRequest that trades the SDK openId and
 * access token for a session. Request outcomes come back through reportError or reportSuccess,
 * which close the loading UI and forward to LoginController.
 */
package com.ralsadex.account.activity.login;

import android.app.Activity;
import android.os.Bundle;

import com.ralsadex.account.isdk.ActivityResultHandler;
import com.ralsadex.account.isdk.SdkLoginManager;
import com.ralsadex.account.isdk.UserInfo;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.KeyValueStore;

public class SdkLoginController
    implements ActivityResultHandler
{
    final LoginController controller;
    private SdkLoginManager sdk;

    /**
     * Id returned by the SDK for the started login; null means the SDK did not start one.
     */
    private String pendingLoginId;
    /**
     * Keeps the running request reachable, since TpLoginRequest holds this controller only weakly.
     */
    RequestRunner loginTask;

    public SdkLoginController(LoginController controller)
    {
        this.controller = controller;
        sdk = new SdkLoginManager();
    }

    void startLogin(int accountType, Bundle userProfile, UserInfo userInfo, String accessToken)
    {
        // Assumes KeyValueStore holds an AccountManager2 under "account"; any other type throws
        // ClassCastException.
        AccountManager2 account = (AccountManager2) KeyValueStore.getInstance().get("account");

        TpLoginRequest request = new TpLoginRequest(account, this, accountType
                , userInfo != null ? userInfo.openId : null, accessToken);
        loginTask = new RequestRunner(request);
        if(!loginTask.start())
        {
            // A request that fails to start is reported as -5, which showLoginError treats as a
            // silent cancel.
            reportError(accountType, -5);
            loginTask = null;
        }
    }

    void reportError(int accountType, int errorCode)
    {
        UiHelper.dismissLoading();
        controller.showLoginError(accountType, errorCode);
    }

    void reportSuccess(AccountInfo account, String token, String refreshToken)
    {
        UiHelper.dismissLoading();
        controller.completeLogin(account, token, refreshToken);
    }

    @Override
    public boolean handleResult(Activity activity, Bundle arg1, int request, int resultType)
    {
        // Throws for types the SDK does not support, before any callback is created.
        SdkLoginManager.checkAccountType(resultType);

        SdkLoginCallback callback = new SdkLoginCallback(this);
        pendingLoginId = sdk.startLogin(activity, arg1, request, resultType, callback);
        return (pendingLoginId != null);
    }
}
