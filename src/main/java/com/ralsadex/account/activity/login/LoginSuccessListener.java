/*
 * Reacts to the login result notification by dismissing the loading UI. Success goes to
 * onLoginSuccess. A failure with -5 re-inflates the login content, and any other failure goes to
 * onLoginError.
 */
package com.ralsadex.account.activity.login;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.KeyedListener;

class LoginSuccessListener
    implements KeyedListener<ResponseData>
{
    final LoginActivity activity;

    LoginSuccessListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNotify(String key, ResponseData data)
    {
        UiHelper.dismissLoading();
        Logger.error("LoginActivity", "loginactivity login success");
        if(data.errorCode == 0)
        {
            // The cast assumes every errorCode 0 notification is a ResultEvent, as completeLogin
            // posts.
            ResultEvent event = (ResultEvent)data;
            String initiator = null;
            boolean fromWizard = false;

            if(event.extras != null)
            {
                initiator = (String)event.extras.get("initiator");
                // byOthers is true whenever the initiator differs from this app's package,
                // including a missing "initiator" entry (null). For example, if LoginController
                // was built with this app's own package name, byOthers is false.
                boolean byOthers = !this.activity.getPackageName().equals(initiator);
                Object fromWizardExtra = event.extras.get("FROM_WIZARD");
                if(fromWizardExtra != null)
                {
                    // When "FROM_WIZARD" is present it must hold a Boolean, or the cast throws
                    // ClassCastException.
                    fromWizard = ((Boolean)fromWizardExtra).booleanValue();
                    this.activity.onLoginSuccess(byOthers, fromWizard, false);
                }
                else
                    this.activity.onLoginSuccess(byOthers, fromWizard, false);
            }
            else
                this.activity.onLoginSuccess(false, fromWizard, false);
        }
        else
        {
            if(data.errorCode == -5)
            {
                // -5 (user cancel) restores the login form instead of showing an error.
                this.activity.inflateContent();
            }
            else
            {
                this.activity.onLoginError(data);
            }
            
        }
    }
}
