/*
 * Feedback settings screen with a save-report box restored from the savefeedback int preference.
 * It also has phone and external storage boxes, shown only while external storage is mounted and
 * checked from the storagelocation boolean. The storage listeners are attached in bindViews before
 * inflateContent sets those boxes, so its initial setChecked calls reach the listeners whenever
 * they change a box.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;

public class FeedbackSettingActivity extends TitleBaseActivity {

  CheckBox phoneStorageBox;
  CheckBox externalStorageBox;
  CheckBox saveReportBox;

  private View.OnClickListener clickListener = new FeedbackSettingClickListener(
      this);

  private void bindViews() {
    phoneStorageBox = (CheckBox) findViewById(R.id.phone_storage_checkbox);
    externalStorageBox = (CheckBox) findViewById(R.id.external_storage_checkbox);
    saveReportBox = (CheckBox) findViewById(R.id.save_report_checkbox);

    // The two containers and the label share one FeedbackSettingClickListener.
    findViewById(R.id.phone_storage_container_ll).setOnClickListener(clickListener);
    findViewById(R.id.external_storage_container_ll).setOnClickListener(clickListener);
    findViewById(R.id.save_report_tv).setOnClickListener(clickListener);
    // Only the stored value 1 checks the box; any other value unchecks it.
    int saved = UserCenterPrefs.getIntOrZero(this, "savefeedback");
    if (1 == saved) {
      saveReportBox.setChecked(true);
    } else {
      saveReportBox.setChecked(false);
    }
    // Attached after the restore above, so restoring the saved state does not reach
    // SaveFeedbackCheckListener.
    saveReportBox.setOnCheckedChangeListener(new SaveFeedbackCheckListener(this));
    phoneStorageBox.setOnCheckedChangeListener(new ExternalStorageCheckListener(this));
    externalStorageBox.setOnCheckedChangeListener(new PhoneStorageCheckListener(this));
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.activity_feedback_info_setting;
  }

  @Override
  protected void initContent(Bundle savedInstanceState, View contentView) {
    setBackButtonVisible(true);
    setTitleResId(R.string.sns_feedback_outbox_setting);
    setTitleIcon((Drawable) null);
    bindViews();
    inflateContent();
  }

  public void inflateContent() {
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      findViewById(R.id.storage_container_ll).setVisibility(View.VISIBLE);
      // true checks external and false checks phone, so exactly one of the two boxes is checked
      // here.
      if (UserCenterPrefs.getBoolean2(this, "storagelocation")) {
        externalStorageBox.setChecked(true);
        phoneStorageBox.setChecked(false);
      } else {
        externalStorageBox.setChecked(false);
        phoneStorageBox.setChecked(true);
      }
    } else {
      findViewById(R.id.storage_container_ll).setVisibility(View.GONE);
    }
  }
}
