/*
 * Runs the 60-second resend cooldown on the verify activity's code button. startCountdown disables
 * the button and greys it out. run then reposts itself on the activity's handler every 1000 ms and
 * updates the label each time. When the count reaches zero, stopCountdown restores the button.
 */
package com.ralsadex.account.activity.findpwd;

import com.ralsadex.account.china.R;

class ResendCountdown implements Runnable {

	final VerifyActivity activity;
	private int remaining;

	ResendCountdown(VerifyActivity activity) {
		this.activity = activity;
		this.remaining = 60;
	}

	void startCountdown() {
		remaining = 60;
		activity.handler.post(null);
		// Pending callbacks are removed before posting, so a restart cannot leave two chains of
		// ticks running at double speed.
		activity.handler.removeCallbacks(this);
		activity.handler.post(this);
		activity.verifyCodeButton.setEnabled(false);
		String txt = activity.getString(R.string.send_again);
		activity.verifyCodeButton.setText(new StringBuilder(txt).append("(").append(remaining).append(")").toString());
		activity.verifyCodeButton.setTextColor(activity.getResources().getColor(R.color.gray_highlight_text));
		activity.verifyCodeButton.setBackgroundColor(activity.getResources().getColor(R.color.disable_spec_btn));
	}

	void stopCountdown() {
		activity.handler.removeCallbacks(this);
		activity.verifyCodeButton.setText(R.string.send_again);
		activity.verifyCodeButton.setEnabled(true);
		remaining = 0;
		activity.verifyCodeButton.setBackgroundResource(R.drawable.button_white);
		activity.verifyCodeButton.setTextColor(activity.getResources().getColor(R.color.blue_main));
	}

	@Override
	public void run() {
		// The first run is posted with no delay, so the label drops from 60 to 59 at once. After
		// 59 more ticks of 1000 ms the count reaches 0 and the button is enabled again.
		--remaining;
		if (remaining <= 0) {
			stopCountdown();
		} else {
			String txt = activity.getString(R.string.send_again);
			activity.verifyCodeButton.setText(new StringBuilder(txt).append("(").append(remaining).append(")").toString());
			activity.verifyCodeButton.setTextColor(activity.getResources().getColor(R.color.gray_highlight_text));
			activity.verifyCodeButton.setBackgroundColor(activity.getResources().getColor(R.color.disable_spec_btn));
			activity.handler.postDelayed(this, 1000);
		}
	}
}
