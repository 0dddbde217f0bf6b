/*
 * Click listener for the feedback settings rows: tapping a storage row checks that row's box, and
 * tapping the save-report text toggles its box.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

import com.ralsadex.account.china.R;

class FeedbackSettingClickListener implements View.OnClickListener {
    final FeedbackSettingActivity activity ;

    FeedbackSettingClickListener(FeedbackSettingActivity feedbacksettingactivity) {
        this.activity = feedbacksettingactivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.phone_storage_container_ll:
            // Only an unchecked box is changed, so a second tap on the same row leaves it checked
            // rather than clearing it.
            if (!this.activity.phoneStorageBox.isChecked()) {
                this.activity.phoneStorageBox.setChecked(true);
            }
            break;

        case R.id.external_storage_container_ll:

            if (!this.activity.externalStorageBox.isChecked()) {
                this.activity.externalStorageBox.setChecked(true) ;
            }

            break;

        // Unlike the storage rows, this text flips its box on every tap.
        case R.id.save_report_tv: {

            if (this.activity.saveReportBox.isChecked()  ) {
                activity.saveReportBox.setChecked(false) ;
            }
            else{
                activity.saveReportBox.setChecked(true) ;

            }
            break;
        }

        default:
            break;
        }

    }

}
