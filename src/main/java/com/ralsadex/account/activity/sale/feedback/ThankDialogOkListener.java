/*
 * OK-button listener for the thank-you dialog built in FeedbackUploadHandler; its onClick is
 * empty, and it only keeps a reference to that handler.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

class ThankDialogOkListener implements DialogInterface.OnClickListener {
    final FeedbackUploadHandler handler;

    ThankDialogOkListener(FeedbackUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
