/*
 * Starts third-party logins and finishes them. startLogin refuses to start when a session is
 * already authorized or authorizing. Otherwise it picks an SDK-backed handler if SdkLoginManager
 * accepts the type, or else the web page session if TPWebLoginSession accepts it, and hands off to
 * that handler. Both handlers later call back into showLoginError on failure or completeLogin on
 * success. completeLogin stores the account through the inherited notifyAccount and posts a
 * "Login" event carrying the username and the initiator.
 */
package com.ralsadex.account.activity.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralsadex.account.china.R;
import com.ralsadex.account.isdk.ActivityResultHandler;
import com.ralsadex.account.isdk.SdkLoginManager;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;

public class LoginController extends AccountHelper
{
    private static final String tag = LoginController.class.getSimpleName();

    private final Context context;
    /**
     * Copied into every "Login" event so listeners can tell which package started the login.
     */
    private final String initiator;

    /**
     * Handler from the latest startLogin call; each new call overwrites it.
     */
    private ActivityResultHandler currentLogin;

    public LoginController(Context context, String initiator)
    {
        this.context = context;
        this.initiator = initiator;
    }

    /**
     * Returns true only when TPWebLoginSession.checkAccountType does not throw, and any exception
     * counts as unsupported. For example, type 3 is not in that list, so the result is false.
     */
    private boolean supportsWebType(int accountType)
    {
        boolean result = false;
        try
        {
            TPWebLoginSession.checkAccountType(accountType);
            result = true;
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    private boolean supportsSdkType(int accountType)
    {
        boolean result = false;
        try
        {
            SdkLoginManager.checkAccountType(accountType);
            result = true;
        }
        catch (Exception ex)
        {
            result = false;
        }

        return result;
    }

    /**
     * 显示登录错误提示
     * @param errorCode 错误代码
     * @param accountType 第三方账号类型
     */
    synchronized void showLoginError(int accountType, int errorCode)
    {
        // Non-negative codes come from the server or provider, and only 65538 with account type 3
        // shows a specific toast. -5 is the user cancelling and stays silent. Any other negative
        // code shows the generic network error toast.
        if (errorCode >= 0)
        {
            switch (errorCode)
            {
                case 65538:
                    if (accountType == 3)
                    {
                        UiHelper.showToastResource(context, R.string.need_newest_webchat, false);
                    }
                default:
                    break;
            }
        }
        else if(errorCode == -5)
        {
            // nothing, 这是用户取消的情况
        }
        else
        {
            UiHelper.showToastResource(context, R.string.common_network_error, false);
        }
    }

    /**
     * 启动登录服务
     * @param caller 这里用来表示当前的activity
     * @param userProfile 额外的配置项参数
     * @param requestCode 登录所需要的请求码，等同于activity的request code
     * @param accountType 指定的第三方账号登录类型
     * @return true只是说刚刚发起登录而已，登录是否成功需要得通过最外层的loginlistener来判断登录的结果
     */
    public boolean startLogin(Activity caller, Bundle userProfile, int requestCode, int accountType)
    {
        boolean result = false;
        // Being already authorized or authorizing each logs and returns false without touching
        // currentLogin.
        if (accountService.isAuthorized())
        {
            Logger.error(tag, "already logined, please logout first");
            return result;
        }

        if (accountService.isAuthorizing())
        {
            Logger.error(tag, "already logining, please wait it!");
            return result;
        }

        ActivityResultHandler currLogin = null;
        // The SDK check runs first, so a type accepted by both checks goes to the SDK.
        if(supportsSdkType(accountType))
        {
            // handled by sdk, create the sdk login controller
            // 支持sdk登录走这里
            currLogin = new SdkLoginController(this);
        }
        else if(supportsWebType(accountType))
        {
            // handled by the web login page
            currLogin = new TPWebLoginSession(this);
        }

        if (currLogin == null)
        {
            // An unknown type throws instead of returning false, so callers must only pass types
            // that one of the two checks accepts.
            throw new IllegalArgumentException("unsupport account type: " + accountType);
        }

        currentLogin = currLogin;
        return currLogin.handleResult(caller, userProfile, requestCode, accountType);
    }

    synchronized boolean completeLogin(AccountInfo account, String token, String refreshToken)
    {
        // Returns false without notifying when already authorized, so a late duplicate success
        // from either path does not overwrite the stored account.
        if(accountService.isAuthorized())
            return false;

        notifyAccount(account, token, refreshToken);
        ResultEvent event = new ResultEvent();
        event.errorCode = 0;
        event.extras = new HashMap<String, Object>();
        event.extras.put("username", account.getAccountKey());
        event.extras.put("initiator", initiator);
        // Listeners keyed "Login" receive errorCode 0 with the extras "username" and "initiator".
        NotificationCenter.getInstance().post("Login", event);

        return true;
    }
}
