/*
 * Sets the first question title to the picked entry, then narrows currentQuestions to all
 * questions except that one. currentQuestions[which] is read before the array is replaced, so the
 * index matches the list the dialog showed.
 */
package com.ralsadex.account.activity.register.id;

import android.content.DialogInterface;

class FirstQuestionClickListener implements DialogInterface.OnClickListener {
    final SetSafeQuestionActivity activity;

    FirstQuestionClickListener(SetSafeQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();//对话框消失
        activity.firstQuestionView.setText(activity.currentQuestions[which]);//第一个问题设置为选择对话框中的item
        activity.currentQuestions = activity.excludeQuestion(activity.currentQuestions[which], activity.allQuestions);//可选问题为全部问题中排除已选的问题
    }
}
