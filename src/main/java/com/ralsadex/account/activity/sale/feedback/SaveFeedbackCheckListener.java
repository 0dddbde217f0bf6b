/*
 * Stores the save-report choice in the preference "savefeedback" as 1 when the box is checked and
 * 2 when it is cleared, so the off value is 2, not 0.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.widget.CompoundButton;

import com.ralsadex.base.utils.UserCenterPrefs;

class SaveFeedbackCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FeedbackSettingActivity activity;

    SaveFeedbackCheckListener(FeedbackSettingActivity feedbacksettingactivity) {
        this.activity = feedbacksettingactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            UserCenterPrefs.putInt(this.activity, "savefeedback", 1) ;
        }
        else{
            UserCenterPrefs.putInt(this.activity, "savefeedback", 2) ;
        }
        
    }
}
