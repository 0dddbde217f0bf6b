/*
 * Check listener for the phone storage box that writes "storagelocation" as true when checked and
 * false when cleared. This is the reverse of ExternalStorageCheckListener, so both boxes share one
 * preference.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.widget.CompoundButton;

import com.ralsadex.base.utils.UserCenterPrefs;

class PhoneStorageCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FeedbackSettingActivity activity ;

    PhoneStorageCheckListener(FeedbackSettingActivity feedbacksettingactivity) {
        this.activity = feedbacksettingactivity ;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.phoneStorageBox.setChecked(false) ;
            UserCenterPrefs.putBoolean(this.activity, "storagelocation", true) ;
        }
        else{
            this.activity.phoneStorageBox.setChecked(true) ;
            UserCenterPrefs.putBoolean(this.activity, "storagelocation", false) ;
        }
        
    }
}
