/*
 * On a successful registration notification, reports a login through onLoginSuccess with the
 * register flag set, deciding fromWizard from the notification key. Failed notifications are
 * ignored.
 */
package com.ralsadex.account.activity.login;

import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.notification.KeyedListener;

class RegisterSuccessListener
    implements KeyedListener<ResponseData>
{
    final LoginActivity activity;

    RegisterSuccessListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNotify(String key, ResponseData data)
    {
        if(data.errorCode == 0)
        {
            boolean fromWizard = false;
            // For the key "Register" the flag comes from the optional Boolean extra "FROM_WIZARD".
            // "WizardRegister" always means the wizard, and any other key means it did not.
            if(key.equals("Register"))
            {
                ResultEvent event = (ResultEvent)data;
                Object fromWizardExtra;
                if(event.extras != null)
                {
                    fromWizardExtra = event.extras.get("FROM_WIZARD");
                    if(fromWizardExtra != null)
                        fromWizard = ((Boolean)fromWizardExtra).booleanValue();
                }
            }
            else
            {
                if(key.equals("WizardRegister"))
                    fromWizard = true;
                else
                    fromWizard = false;
            }
          // byOthers is always false for registrations.
          this.activity.onLoginSuccess(false, fromWizard, true);
        }
    }
}
