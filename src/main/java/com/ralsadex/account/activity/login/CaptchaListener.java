/*
 * Updates the login screen when a captcha image result arrives. On success it shows the bitmap,
 * clears the typed code and ends the loading flag. On failure it ends the loading flag only when
 * the code is not -5.
 */
package com.ralsadex.account.activity.login;

import android.text.TextUtils;

import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.framework.notification.EventListener;

class CaptchaListener
    implements EventListener<CaptchaResult>
{
    final LoginActivity activity;

    CaptchaListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onEvent(CaptchaResult result)
    {
        if(result.errorCode == 0)
        {
            this.activity.verifyCodeImageView.setImageBitmap(result.bitmap);
            this.activity.verifyCodeEditText.setText("");
            this.activity.loadingCaptcha = false;
        }
        else
        {
            // With -5, loadingCaptcha stays true, so the in-progress flag is left as it was.
            if(result.errorCode != -5)
            {
                this.activity.loadingCaptcha = false;
                if(!TextUtils.isEmpty(result.data))
                    ;
            }
        }
    }
}
