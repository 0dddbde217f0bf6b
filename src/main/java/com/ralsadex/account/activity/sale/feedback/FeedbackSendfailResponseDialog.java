/*
 * Hosts an AlertDialog titled with the prompt string, built from the dialog_feedback_server layout
 * with a check box and a single OK button. The xml file name, message and email come from intent
 * extras. The check box, button, dismiss and cancel listeners each receive this activity, whose
 * package-visible fields hold those values.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.china.R;

import java.io.File;

public class FeedbackSendfailResponseDialog extends Activity {
  FeedbackCollector storageHelper;
  String xmlFileName;
  String feedbackEmail;
  String feedMessage;

  /**
   * Returns the first listed child whose path ends in the letters xml, or an empty string when
   * none does or the directory cannot be listed.
   */
  public String findXmlFile(String dirPath) {
    File[] files = new File(dirPath).listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        String abPath = files[i].getPath();
        if (abPath.substring(abPath.length() - 3, abPath.length()).equals(
            "xml"))
          return abPath;
      }
      return "";
    }
    return "";
  }

  @Override
  @SuppressLint("InflateParams")
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      // getStringExtra gives null for a missing key, so all three extras must be present before
      // toString is called.
      this.xmlFileName = intent.getStringExtra("xmlfilename").toString();
      this.feedMessage = intent.getStringExtra("feedmessage").toString();
      this.feedbackEmail = intent.getStringExtra("feedbackEmail").toString();
    }
    this.storageHelper = new FeedbackCollector(this);
    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
        R.layout.dialog_feedback_server, null);
    CheckBox checkBox = (CheckBox) layout
        .findViewById(R.id.sns_server_dialog_check);
    checkBox.setTextColor(Color.BLACK);
    checkBox.setOnCheckedChangeListener(new SendfailRemindCheckListener(this));
    // Built with the ecard_dialog theme and shown directly from onCreate; the activity sets no
    // content view of its own.
    AlertDialog.Builder builder = new AlertDialog.Builder(
        this, R.style.ecard_dialog);
    builder.setTitle(getResources().getString(R.string.prompt))
        .setView(layout);
    String retryText = getResources().getString(R.string.ok)
        .toString();
    builder.setPositiveButton(retryText, new SendfailResendListener(
        this));
    AlertDialog dialog = builder.create();
    dialog
        .setOnDismissListener(new SendfailDismissListener(this));
    dialog.setOnCancelListener(new SendfailCancelListener(this));
    dialog.show();
  }
}
