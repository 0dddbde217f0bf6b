/*
 * Writes 1 to "nosendfailremind" when the box is checked; unchecking writes nothing, so once set
 * the flag stays 1 even if the box is cleared again.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.widget.CompoundButton;

import com.ralsadex.base.utils.UserCenterPrefs;

class SendfailRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FeedbackSendfailResponseDialog dialog;

    SendfailRemindCheckListener(FeedbackSendfailResponseDialog feedbacksendfailresponsedialog) {
        this.dialog = feedbacksendfailresponsedialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            UserCenterPrefs.putInt(this.dialog, "nosendfailremind", 1);
        }
    }
}
