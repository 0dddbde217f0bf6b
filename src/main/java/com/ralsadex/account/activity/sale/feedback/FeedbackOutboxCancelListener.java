/*
 * Dialog button listener for the outbox screen; its onClick has an empty body, so the button runs
 * no code of its own.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

class FeedbackOutboxCancelListener implements DialogInterface.OnClickListener {
    final FeedbackOutboxActivity activity;

    FeedbackOutboxCancelListener(FeedbackOutboxActivity feedbackoutboxactivity) {
        this.activity = feedbackoutboxactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
