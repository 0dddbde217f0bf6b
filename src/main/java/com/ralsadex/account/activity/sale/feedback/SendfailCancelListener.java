/*
 * Cancelling the dialog, for example with the back key, finishes the
 * FeedbackSendfailResponseDialog that owns this listener.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

class SendfailCancelListener implements DialogInterface.OnCancelListener {
    final FeedbackSendfailResponseDialog dialog;

    SendfailCancelListener(FeedbackSendfailResponseDialog feedbacksendfailresponsedialog) {
        this.dialog = feedbacksendfailresponsedialog;
    }

    @Override
    public void onCancel(DialogInterface dialog1) {
        this.dialog.finish();
    }
}
