/*
 * Sets the second question title to the picked entry, then narrows currentQuestions to all
 * questions except it. The index is read before the array is replaced.
 */
package com.ralsadex.account.activity.register.id;

import android.content.DialogInterface;

class SecondQuestionClickListener implements DialogInterface.OnClickListener {
    final SetSafeQuestionActivity activity;

    SecondQuestionClickListener(SetSafeQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.secondQuestionView.setText(activity.currentQuestions[which]);
        activity.currentQuestions = activity.excludeQuestion(activity.currentQuestions[which], activity.allQuestions);
    }
}
