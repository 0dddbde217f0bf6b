/*
 * Shows the feedback clause screen. Pressing accept saves the privacypolicy preference as 1 when
 * privacyAccepted equals 1, then opens CollectFeedBackInfoActivity and closes this screen.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.base.utils.UserCenterPrefs;

public class FeedbackClauseActivity extends TitleBaseActivity implements View.OnClickListener {
	CheckBox clauseCheckBox;
	private View acceptButton;
	private final int checkedValue = 1;
	private final int uncheckedValue = 0;
	/**
	 * Compared with checkedValue on accept; as an int field it starts at 0, so nothing is saved
	 * until it becomes 1.
	 */
	int privacyAccepted;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_feedback_clause;
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View content) {
		setTitleIcon((Drawable) null);
		setBackButtonVisible(true);
		setTitleResId(R.string.feedback);
		clauseCheckBox = (CheckBox) findViewById(R.id.sns_feedback_clause_choice);
		acceptButton = findViewById(R.id.accept_btn);
		clauseCheckBox.setOnCheckedChangeListener(new ClauseCheckListener(this));
		acceptButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case  R.id.accept_btn:
			if (privacyAccepted == checkedValue) {
				UserCenterPrefs.putInt(this,"privacypolicy", checkedValue);
			}
			// The form opens whether or not the preference was saved, and finish keeps this screen
			// off the back stack.
			startActivity(new Intent(this, CollectFeedBackInfoActivity.class));
			finish();
			break;
		}
	}
}
