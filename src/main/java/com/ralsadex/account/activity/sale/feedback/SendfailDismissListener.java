/*
 * Finishes the owning FeedbackSendfailResponseDialog whenever the dialog is dismissed, which
 * includes cancels and button presses.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

class SendfailDismissListener implements DialogInterface.OnDismissListener {
    final FeedbackSendfailResponseDialog dialog;

    SendfailDismissListener(FeedbackSendfailResponseDialog feedbacksendfailresponsedialog) {
        this.dialog = feedbacksendfailresponsedialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog1) {
        this.dialog.finish();
    }
}
