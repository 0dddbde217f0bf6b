/*
 * Resend button of the send-failure dialog. It deletes the XML in the current report folder and
 * submits a basic report through the dialog's storageHelper. On success it moves the folder into
 * the outbox under a "fail" name, clears FeedbackPaths.currentDir and finishes the dialog. On
 * failure it shows a network toast and leaves the dialog open with nothing moved.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ralsadex.account.china.R;

import java.io.File;

class SendfailResendListener implements DialogInterface.OnClickListener {
    final FeedbackSendfailResponseDialog dialog;

    SendfailResendListener(FeedbackSendfailResponseDialog feedbacksendfailresponsedialog) {
        this.dialog = feedbacksendfailresponsedialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int whichButton) {
        String currentDir = FeedbackPaths.createCurrentDir(this.dialog);

        String xmlPath = this.dialog.findXmlFile(currentDir);

        if (xmlPath != null) {
            File xmlFile = new File(xmlPath);

            xmlFile.delete();
        }

        // The report path is built from the current folder plus the dialog's xmlFileName; type 1
        // and the two "0" arguments match the basic report calls in FeedbackUploadHandler.
        boolean result = this.dialog.storageHelper.submitReport(new StringBuilder()
                .append(FeedbackPaths.createCurrentDir(this.dialog)).append("/")
                .append(this.dialog.xmlFileName).append(".xml").toString(), "0", "0",
                this.dialog.feedMessage.toString(), this.dialog.feedbackEmail.toString(), 1);

        if (!result) {
            Toast.makeText(
                    this.dialog.getApplicationContext(),
                    this.dialog.getResources().getText(R.string.sns_feedback_info_network)
                            .toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(currentDir);

        String fileName = file.getName();

        // Move the report into the outbox as a failed entry
        if (fileName.length() == 18) {

            // An 18-character name drops its first 4 characters, so "fail" plus the rest is again
            // 18 characters; other names simply get the prefix.
            file = new File(FeedbackPaths.createCurrentDir(this.dialog));

            file.renameTo(new File(new StringBuilder()
                    .append(FeedbackPaths.getOutboxDir(this.dialog)).append(File.separator)
                    .append("fail").append(file.getName().substring(4)).toString()));
        } else {
            file = new File(FeedbackPaths.createCurrentDir(this.dialog));

            file.renameTo(new File(new StringBuilder()
                    .append(FeedbackPaths.getOutboxDir(this.dialog)).append(File.separator)
                    .append("fail").append(file.getName()).toString()));
        }
        // currentDir is cleared only after a successful submit, just before the dialog closes.
        FeedbackPaths.currentDir = "";
        this.dialog.finish();
    }
}
