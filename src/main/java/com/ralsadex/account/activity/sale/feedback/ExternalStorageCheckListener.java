/*
 * Check listener for the external storage box that writes the shared "storagelocation" preference,
 * storing the opposite value to the phone storage listener for the same checked state.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.widget.CompoundButton;

import com.ralsadex.base.utils.UserCenterPrefs;

class ExternalStorageCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FeedbackSettingActivity activity;

    ExternalStorageCheckListener(FeedbackSettingActivity feedbacksettingactivity) {
        this.activity = feedbacksettingactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked stores false and cleared stores true, so the key reads true when this box is
        // cleared.
        if (isChecked) {
            this.activity.externalStorageBox.setChecked(false) ;
            UserCenterPrefs.putBoolean(this.activity, "storagelocation", false) ;
        }
        else{
            this.activity.externalStorageBox.setChecked(true) ;
            UserCenterPrefs.putBoolean(this.activity, "storagelocation", true) ;
        }
        
    }
}
