/*
 * Click listener that shows the fourth stored image path, at index 3, through the owning
 * activity's showImage; that list needs at least four entries.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.view.View;

class CollectFeedbackInfoClickListener implements View.OnClickListener {
    final CollectFeedBackInfoActivity activity;

    CollectFeedbackInfoClickListener(CollectFeedBackInfoActivity collectfeedbackinfoactivity) {
        this.activity = collectfeedbackinfoactivity;
    }

    @Override
    public void onClick(View arg0) {
        activity.showImage(activity.imagePaths.get(3));
    }
}
