/*
 * Handles the captcha URL reply. It always clears the acquiring flag, loads the captcha only when
 * both url and key are non-empty, and shows an error for failures except -5.
 */
package com.ralsadex.account.activity.login;

import android.text.TextUtils;

import com.ralsadex.account.activity.findpwd.SafeImageUrlResult;
import com.ralsadex.framework.notification.EventListener;

class LoginResultListener
    implements EventListener<SafeImageUrlResult>
{
    final LoginActivity activity;

    LoginResultListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onEvent(SafeImageUrlResult result)
    {
        this.activity.acquiringCaptchaUrl = false;
        if(result.errorCode == 0)
        {
            // A reply with errorCode 0 but a missing url or key does nothing further.
            if(!TextUtils.isEmpty(result.url) && !TextUtils.isEmpty(result.key))
                this.activity.loadCaptcha(result.key, result.url);
        }
        else if(result.errorCode != -5)
            this.activity.showErrorCode(result.errorCode);
        
    }
}
