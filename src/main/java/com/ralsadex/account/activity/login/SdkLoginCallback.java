/*
 * Adapts SDK login events to SdkLoginController. Auth start shows a loading dialog, and a failure
 * forwards the error code to reportError. SDK success starts the server-side exchange through
 * startLogin rather than finishing the login. Progress events are only logged.
 */
package com.ralsadex.account.activity.login;

import android.app.Activity;
import android.os.Bundle;

import com.ralsadex.account.isdk.LoginCallback;
import com.ralsadex.account.isdk.UserInfo;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.log.Logger;

class SdkLoginCallback
    implements LoginCallback
{
    final SdkLoginController controller;

    SdkLoginCallback(SdkLoginController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onLoginProgress()
    {
        Logger.warn("SDKLoginController", "endProgress");
    }

    @Override
    public void onLoginFailed(int accountType, Bundle extraData, int error, String msg)
    {
        controller.reportError(accountType, error);
    }

    @Override
    public void onLoginSuccess(int accountType, Bundle configuration, UserInfo  userInfo, String token)
    {
        // The SDK access token is not yet a session here; startLogin sends it to the server first.
        controller.startLogin(accountType, configuration, userInfo, token);
    }

    @Override
    public void onAuthStart(Activity activity)
    {
        Logger.warn("SDKLoginController", "beginProgress");
        UiHelper.showDefaultLoading(activity);
    }
    
}
