/*
 * Handler that runs upload steps for FeedbackUploadService, chosen by message code, and reads and
 * writes the service's fields directly. Codes 1213, 1216, 1219 and 1220 delete the report folder's
 * XML and submit a report through service.sender. After a successful submit, 1216 zips the photos,
 * stores the zip size in pendingType and calls startUpload. After a successful submit, 1213, 1219
 * and 1220 instead rename the folder under logDirectory with a "fail" prefix. Codes 1212 and 1217
 * post a notification and cancel it at once, and 1218 shows a thank-you dialog.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;

import java.io.File;

class FeedbackUploadHandler extends Handler {
    /**
     * The owning service; every branch reads its paths, flags and sender, so those fields must be
     * set before a message is sent.
     */
    final FeedbackUploadService service ;

    FeedbackUploadHandler(FeedbackUploadService feedbackuploadservice) {
        this.service = feedbackuploadservice;
    }

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
        case 1212 :
        {
        	
                Intent uploadServiceIntent = new Intent(this.service,
                        FeedbackUploadService.class);

                Intent feedbackIntent = new Intent(this.service, HomeActivity.class);

                NotificationManager notificationManager = (NotificationManager) this.service
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                String fileSize = "";

                // The size text uses bytes below 1024 and whole kilobytes from 1024 up. For
                // example, 500 gives "(500B)" and 3000 gives 3000 / 1024 = 2, so "(2KB)".
                // pendingType holds the zip length stored by case 1216.
                if (this.service.pendingType < 1024) {
                    fileSize = new StringBuilder()
                            .append(
                                    this.service.getResources().getText(
                                            R.string.feedback).toString())
                            .append(
                                    this.service.getResources().getText(
                                            R.string.sns_feedback_info_sent_success).toString())
                            .append("(").append(this.service.pendingType).append("B)").toString();
                } else {
                    fileSize = new StringBuilder()
                            .append(
                                    this.service.getResources().getText(
                                            R.string.feedback).toString())
                            .append(
                                    this.service.getResources().getText(
                                            R.string.sns_feedback_info_sent_success).toString())
                            .append("(").append(this.service.pendingType / 1024).append("KB)").toString();
                }

                Notification notification = new Notification(R.drawable.ic_icon, fileSize,
                        System.currentTimeMillis());
                PendingIntent pIntent = PendingIntent.getActivity(this.service, 0,
                        uploadServiceIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                notification.setLatestEventInfo(this.service, null, fileSize, pIntent);
                // The notification is posted under id 15335 and cancelled under the same id
                // straight after, so it shows only briefly, with the size string as its ticker and
                // body text.
                notificationManager.notify(15335, notification);

                feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                notificationManager.cancel(15335);

                FeedbackPaths.currentDir = "";

                break;
        }
        case 1213 :
        {
        	
            // Deletes the XML already in the report folder before submitting, with the path given
            // as zipPath/timestamp.xml.
            String uploadFeedbackLogXmlPath = this.service.logPathHelper
                    .findXmlPath(this.service.zipPath);

            if (uploadFeedbackLogXmlPath != null) {
                File xmlFile = new File(uploadFeedbackLogXmlPath);

                xmlFile.delete();
            }

            boolean result = this.service.sender.submitAlternateReport(
                    new StringBuilder().append(this.service.zipPath).append("/")
                            .append(this.service.timestamp).append(".xml").toString(), "0", "0",
                    this.service.feedbackContent, this.service.feedbackEmail, 2, this.service.processName, this.service.appVersion);

            // A failed submit shows the network toast and returns early, so the folder is not
            // renamed and currentDir is not cleared.
            if (!result) {
                Toast.makeText(
                        this.service.getApplicationContext(),
                        this.service.getResources().getText(
                                R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            File file = new File(this.service.zipPath);

            // The folder moves under logDirectory with "fail" placed in front of its full name.
            file.renameTo(new File(new StringBuilder()
                    .append(this.service.logDirectory).append(File.separator).append("fail")
                    .append(file.getName()).toString()));

            FeedbackPaths.currentDir = "";
            break;
        }

        case 1216 :
        {
        	
            // With feedbackUploadFlag at 1, the log file is renamed first. If noNetwork is also 1,
            // the work goes to case 1220, which submits a basic report and files the folder as
            // failed, and no zip or upload follows.
            if (this.service.feedbackUploadFlag == 1) {
                this.service.renameLogFile(this.service.zipPath);
                if (this.service.noNetwork == 1) {
                    this.service.handler.sendEmptyMessage(1220);
                    break;
                }
            }

            String uploadLogXmlPath = this.service.logPathHelper
                    .findXmlPath(this.service.zipPath);

            if (uploadLogXmlPath != null) {
                File xmlFile = new File(uploadLogXmlPath);

                xmlFile.delete();
            }

            boolean result = false;

            // crashUploadFlag 2 sends feedbackContent with type 2, and any other value sends
            // feedbackMessage with type 1; both use the path form zipPath/timestamp.xml.
            if (this.service.crashUploadFlag == 2) {
                result = this.service.sender.submitDetailedReport(new StringBuilder()
                        .append(this.service.zipPath).append("/").append(this.service.timestamp)
                        .append(".xml").toString(), "0", "0", this.service.feedbackContent,
                        this.service.feedbackEmail, 2, this.service.processName, this.service.appVersion);
            } else {
                result = this.service.sender.submitDetailedReport(new StringBuilder().append(
                        this.service.zipPath).append("/").append(this.service.timestamp)
                        .append(".xml").toString(), "0", "0", this.service.feedbackMessage,
                        this.service.feedbackEmail, 1, this.service.processName, this.service.appVersion);
            }

            if (!result) {
                Toast.makeText(
                        this.service.getApplicationContext(),
                        this.service.getResources().getText(
                                R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Photo names are listed and zipped before the size is read, so pendingType reflects
            // the finished zip. A missing zip file gives length 0, and a size above
            // Integer.MAX_VALUE bytes would wrap on the int cast.
            this.service.keys = this.service.sender.listPhotoNames();

            this.service.sender.zipFeedbackFiles(this.service.keys);

            String zipPath = FeedbackPaths.getZipPath(service);
            File zipFile = new File(zipPath);
            this.service.pendingType = (int) zipFile.length();

            // startUpload is called only after the zip exists and pendingType holds its size.
            this.service.startUpload();
            break;
        }
        
        case 1217 :
        {
        	 
             Intent uploadServiceIntent = new Intent(this.service,
                     FeedbackUploadService.class);

             NotificationManager notificationManager = (NotificationManager) this.service
                     .getSystemService(Context.NOTIFICATION_SERVICE);

             String fileSize = "";

             // Same byte and kilobyte rule as case 1212, but here the body text is null, so the
             // size string appears only as ticker text.
             if (this.service.pendingType < 1024) {
                 fileSize = new StringBuilder()
                         .append(
                                 this.service.getResources().getText(
                                         R.string.feedback).toString())
                         .append(
                                 this.service.getResources().getText(
                                         R.string.sns_feedback_info_sent_success).toString())
                         .append("(").append(this.service.pendingType).append("B)").toString();
             } else {
                 fileSize = new StringBuilder()
                         .append(
                                 this.service.getResources().getText(
                                         R.string.feedback).toString())
                         .append(
                                 this.service.getResources().getText(
                                         R.string.sns_feedback_info_sent_success).toString())
                         .append("(").append(this.service.pendingType / 1024).append("KB)").toString();
             }

             Notification notification = new Notification(R.drawable.ic_icon, fileSize,
                     System.currentTimeMillis());
             PendingIntent pIntent = PendingIntent.getActivity(this.service, 0,
                     uploadServiceIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
             notification.setLatestEventInfo(this.service, null, null, pIntent);
             notificationManager.notify(15335, notification);

             notificationManager.cancel(15335);

             FeedbackPaths.currentDir = "";
             break;
         }

        
        case 1218 :
        {
        	
            // The OK button uses ThankDialogOkListener, whose onClick has no body, so pressing it
            // only closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this.service)
                    .setTitle(
                            this.service.getResources().getText(
                                    R.string.sns_feedback_info_thank).toString())
                    .setMessage(
                            this.service.getResources().getText(
                                    R.string.sns_feedback_no_content_tip).toString())
                    .setPositiveButton(
                            this.service.getResources().getText(R.string.ok),
                            new ThankDialogOkListener(this)).create();
            // A service has no activity window, so the dialog uses TYPE_SYSTEM_ALERT.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.show();

            break;
        }
        
        case 1219 :
        {
        	
            String uploadFeedbackLogXmlPath = this.service.logPathHelper
                    .findXmlPath(this.service.zipPath);

            if (uploadFeedbackLogXmlPath != null) {
                File xmlFile = new File(uploadFeedbackLogXmlPath);
                xmlFile.delete();
            }

            // Cases 1219 and 1220 run the same steps: delete the XML, call submitReport with
            // feedbackMessage and type 1, and then file the folder as failed.
            boolean result = this.service.sender.submitReport(
                    new StringBuilder().append(this.service.zipPath).append("/")
                            .append(this.service.timestamp).append(".xml").toString(), "0", "0",
                    this.service.feedbackMessage, this.service.feedbackEmail, 1);

            if (!result) {
                Toast.makeText(
                        this.service.getApplicationContext(),
                        this.service.getResources().getText(
                                R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            File zipFile = new File(this.service.zipPath);
            String fileName = zipFile.getName();
            // An 18-character name loses its first 4 characters before "fail" is added, so the new
            // name is again 18 characters. Any other length keeps the whole name, so for example
            // 14 characters become 18.
            if (fileName.length() == 18) {

                zipFile = new File(this.service.zipPath);

                zipFile.renameTo(new File(new StringBuilder()
                        .append(this.service.logDirectory).append(File.separator).append("fail")
                        .append(zipFile.getName().substring(4)).toString()));
            } else {
                zipFile = new File(this.service.zipPath);

                zipFile.renameTo(new File(new StringBuilder()
                        .append(this.service.logDirectory).append(File.separator).append("fail")
                        .append(zipFile.getName()).toString()));
            }

            FeedbackPaths.currentDir = "";
            break;
        }
        
        case 1220 :
        {
        
            // Reached directly or from case 1216 when noNetwork is 1; the steps match case 1219.
            String uploadImageLogXmlPath = this.service.logPathHelper
                    .findXmlPath(this.service.zipPath);

            if (uploadImageLogXmlPath != null) {
                File xmlFile = new File(uploadImageLogXmlPath);

                xmlFile.delete();
            }

            boolean result = this.service.sender.submitReport(
                    new StringBuilder().append(this.service.zipPath).append("/")
                            .append(this.service.timestamp).append(".xml").toString(), "0", "0",
                    this.service.feedbackMessage, this.service.feedbackEmail, 1);

            if (!result) {
                Toast.makeText(
                        this.service.getApplicationContext(),
                        this.service.getResources().getText(
                                R.string.sns_feedback_info_network).toString(), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            File zipFile = new File(this.service.zipPath);
            String fileName = zipFile.getName();

            // Same renaming rule as case 1219.
            if (fileName.length() == 18) {

                zipFile = new File(this.service.zipPath);

                zipFile.renameTo(new File(new StringBuilder()
                        .append(this.service.logDirectory).append(File.separator).append("fail")
                        .append(zipFile.getName().substring(4)).toString()));
            } else {
                zipFile = new File(this.service.zipPath);

                zipFile.renameTo(new File(new StringBuilder()
                        .append(this.service.logDirectory).append(File.separator).append("fail")
                        .append(zipFile.getName()).toString()));
            }

            FeedbackPaths.currentDir  = "";
            break;
        }

        default:
            break;
	}
	}
}
