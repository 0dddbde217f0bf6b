/*
 * Dialog button listener that passes a click to the outbox activity's handler as message 1201;
 * sendEmptyMessage only queues it, so the handler does the work later.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

class FeedbackOutboxRetryListener implements DialogInterface.OnClickListener {
    final FeedbackOutboxActivity activity;

    FeedbackOutboxRetryListener(FeedbackOutboxActivity feedbackoutboxactivity) {
        this.activity = feedbackoutboxactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.handler.sendEmptyMessage(1201);
    }
}
